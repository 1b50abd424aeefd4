/*
 * Creates a folder inside the directory resolved from currentDirPath, then hands the outcome to
 * showFolderCreatedResult on the main thread, which shows a toast and passes every state holder on
 * to reloadInboxState. The repository call runs on whatever dispatcher the caller uses. The
 * MutableState arguments are only forwarded, never read here.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFileEntry
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFolderEntry
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun createFolderAndReload(
    ctx: Context,
    name: String,
    currentDirPath: MutableState<String?>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    folders: MutableState<List<InboxFolderEntry>>,
    allItems: MutableState<List<InboxFileEntry>>,
    queryDebounced: MutableState<String>,
    filter: MutableState<InboxFilter>,
    sort: MutableState<InboxSort>,
    items: MutableState<List<InboxFileEntry>>
) {
    // The target directory is resolved from currentDirPath when this line runs, so the folder goes
    // into whichever directory is current at that moment.
    val created = InboxRepository.createFolder(ctx, currentDir(ctx, currentDirPath), name)
    withContext(Dispatchers.Main) {
        // Switching to Dispatchers.Main matters because this step shows a Toast, which Android
        // requires on a thread with a Looper.
        showFolderCreatedResult(
            created = created,
            ctx = ctx,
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
