/*
 * Reports folder-deletion results and refreshes the inbox view. deleteFilesAndFolders calls it on
 * Main after it has counted the successful folder deletions.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFileEntry
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFolderEntry

import java.io.File

import kotlinx.coroutines.CoroutineScope

internal fun showFolderDeleteResult(
    foldersToDelete: List<File>,
    ctx: Context,
    okFolders: Int,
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
    // No toast appears when no folders were requested, as in a delete of files only, but the
    // reload below still runs. With 4 folders and 3 successes, the toast reads 3/4.
    if (foldersToDelete.isNotEmpty()) {
        Toast.makeText(
            ctx,
            "Pastas removidas: $okFolders/${foldersToDelete.size}",
            Toast.LENGTH_SHORT
        ).show()
    }
    // The reload runs whether or not any deletion succeeded, so the listing reflects whatever was
    // actually removed.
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
