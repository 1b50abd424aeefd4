/*
 * Provides the shared reload step that the delete and move flows end with. The current directory
 * path selects either a listing of every inbox file or the folders and files of that directory.
 * The listing is done off the main thread and written into folders and allItems. The visible items
 * are then derived through applyInboxFilters from the query, filter and sort states. isLoading is
 * set to true before these steps and back to false after them.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFileEntry
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFolderEntry
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Reloads the current directory listing in the given scope and reapplies the active filters.
internal fun reloadInboxState(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    currentDirPath: MutableState<String?>,
    ctx: Context,
    folders: MutableState<List<InboxFolderEntry>>,
    allItems: MutableState<List<InboxFileEntry>>,
    queryDebounced: MutableState<String>,
    filter: MutableState<InboxFilter>,
    sort: MutableState<InboxSort>,
    items: MutableState<List<InboxFileEntry>>
) {
    // Returns right away without waiting, so reloads launched close together in the same scope can
    // overlap, and whichever finishes last sets the state.
    scope.launch {
        isLoading.value = true
        // Only the listing runs on IO; the state writes below happen after withContext returns,
        // back on the scope's dispatcher.
        val (newFolders, newItems) = withContext(Dispatchers.IO) {
            // The path is read when the IO block runs, not when reloadInboxState was called.
            val dir = currentDirPath.value
            // With no directory path the folder list is always empty and only files from
            // listAllInboxFiles are shown.
            if (dir == null) {
                emptyList<InboxFolderEntry>() to InboxRepository.listAllInboxFiles(ctx)
            } else {
                val (folderDirs, files) = InboxRepository.listCurrentDirEntries(ctx, dir)
                // Each directory is wrapped in an InboxFolderEntry, and the files pass through
                // unchanged.
                folderDirs.map { InboxFolderEntry(dir = it) } to files
            }
        }
        folders.value = newFolders
        allItems.value = newItems
        // Must come after allItems is assigned, because the filtering reads allItems to produce
        // items.
        applyInboxFilters(queryDebounced, allItems, filter, sort, currentDirPath, items)
        isLoading.value = false
    }
}
