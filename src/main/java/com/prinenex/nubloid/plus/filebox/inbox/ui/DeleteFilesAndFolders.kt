/*
 * Deletes a batch of inbox files and folders, then moves to the main thread to report the folder
 * outcome and refresh the listing. All files are deleted in one call through
 * DeleteInboxFileUseCase. Folders are deleted one at a time through InboxRepository, and the
 * successes are counted. The deletions run on whatever dispatcher the caller uses, and only the
 * reporting step switches to Main.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFileEntry
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFolderEntry
import com.prinenex.nubloid.plus.filebox.provider.inbox.domain.DeleteInboxFileUseCase
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxRepository

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteFilesAndFolders(
    filesToDelete: List<InboxFileEntry>,
    foldersToDelete: List<File>,
    ctx: Context,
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
    if (filesToDelete.isNotEmpty()) {
        DeleteInboxFileUseCase.deleteMany(filesToDelete)
    }
    // Counts only the folders for which deleteFolder returned true. For example, 3 requested with
    // 2 successes gives 2, which is later shown as 2/3.
    var okFolders = 0
    foldersToDelete.forEach { folder ->
        if (InboxRepository.deleteFolder(ctx, folder)) okFolders++
    }
    // Switching to Main is required because showFolderDeleteResult may show a Toast, and the
    // success count must be final before that report is built.
    withContext(Dispatchers.Main) {
        showFolderDeleteResult(
            foldersToDelete,
            ctx,
            okFolders,
            scope,
            isLoading,
            currentDirPath,
            folders,
            allItems,
            queryDebounced,
            filter,
            sort,
            items
        )
    }
}
