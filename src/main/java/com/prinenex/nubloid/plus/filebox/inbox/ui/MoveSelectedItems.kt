/*
 * Moves each selected file, then each selected folder, into targetDir through InboxRepository.
 * Only moves that return true are counted. Both counts go to showMoveResult on the main thread,
 * together with the state holders it needs.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFileEntry
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFolderEntry
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxRepository
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun moveSelectedItems(
    selectedEntries: List<InboxFileEntry>,
    ctx: Context,
    targetDir: File,
    selectedFolders: List<InboxFolderEntry>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    currentDirPath: MutableState<String?>,
    folders: MutableState<List<InboxFolderEntry>>,
    allItems: MutableState<List<InboxFileEntry>>,
    queryDebounced: MutableState<String>,
    filter: MutableState<InboxFilter>,
    sort: MutableState<InboxSort>,
    items: MutableState<List<InboxFileEntry>>
) {
    // A failed move is not retried and not reported item by item. It only lowers these counts:
    // three selected files with one failure give movedFiles = 2.
    var movedFiles = 0
    var movedFolders = 0

    selectedEntries.forEach { e ->
        val ok = InboxRepository.moveFile(ctx, e.file, targetDir)
        if (ok) movedFiles++
    }

    selectedFolders.forEach { f ->
        val ok = InboxRepository.moveFolder(ctx, f.dir, targetDir)
        if (ok) movedFolders++
    }

    // showMoveResult still runs when both lists are empty, and then both counts are zero.
    withContext(Dispatchers.Main) {
        showMoveResult(
            ctx = ctx,
            movedFolders = movedFolders,
            movedFiles = movedFiles,
            scope = scope,
            isLoading = isLoading,
            currentDirPath = currentDirPath,
            folders = folders,
            allItems = allItems,
            queryDebounced = queryDebounced,
            filter = filter,
            sort = sort,
            items = items
        )
    }
}
