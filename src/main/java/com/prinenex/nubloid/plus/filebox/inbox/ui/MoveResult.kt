/*
 * Shows how many folders and files a move affected, then refreshes the inbox listing through
 * reloadInboxState.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFileEntry
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFolderEntry

import kotlinx.coroutines.CoroutineScope

/**
 * Must be called on the main thread because of the Toast.
 */
internal fun showMoveResult(
    ctx: Context,
    movedFolders: Int,
    movedFiles: Int,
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
    // The counts are shown as given. Passing 1 and 0 reads "Movidos: 1 pasta(s), 0 arquivo(s)."
    // Unlike the folder-delete report, this toast appears even when both counts are zero.
    Toast.makeText(
        ctx,
        "Movidos: $movedFolders pasta(s), $movedFiles arquivo(s).",
        Toast.LENGTH_SHORT
    ).show()
    // The reload launches in scope and returns at once, so this function does not wait for the new
    // listing.
    reloadInboxState(
        scope,
        isLoading,
        currentDirPath,
        ctx,
        folders,
        allItems,
        queryDebounced,
        filter,
        sort,
        items
    )
}
