/*
 * Renames a file entry, then on the main thread shows a toast for the outcome and reloads the
 * inbox state from the shared MutableState holders.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFileEntry
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFolderEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun renameAndNotify(
    entry: InboxFileEntry,
    requested: String,
    ctx: Context,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    currentDirPath: MutableState<String?>,
    folders: MutableState<List<InboxFolderEntry>>,
    allItems: MutableState<List<InboxFileEntry>>,
    queryDebounced: MutableState<String>,
    filter: MutableState<InboxFilter>,
    sort: MutableState<InboxSort>,
    items: MutableState<List<InboxFileEntry>>,
) {
    // The rename runs on the caller's dispatcher before switching; its Boolean result alone
    // decides which toast is shown.
    val ok = renameSandboxFile(entry.file, requested)
    // Toasts and the list reload have to run on the main thread.
    withContext(Dispatchers.Main) {
        if (!ok) {
            // A failure toast stays up longer than the success toast.
            Toast.makeText(ctx, "Não consegui renomear este arquivo.", Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(ctx, "Arquivo renomeado.", Toast.LENGTH_SHORT).show()
        }
        // Runs after either outcome, so the list is reloaded even when the rename failed.
        reloadInboxState(
            scope, isLoading, currentDirPath, ctx, folders, allItems, queryDebounced, filter, sort, items
        )
    }
}
