/*
 * Reports the outcome of a folder creation with a Toast, then calls reloadInboxState with every
 * state holder it was given.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFileEntry
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFolderEntry
import kotlinx.coroutines.CoroutineScope

internal fun showFolderCreatedResult(
    created: InboxFolderEntry?,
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
    // A null entry counts as failure and gets a long toast. Any non-null entry gets a short
    // success toast.
    if (created == null) {
        Toast.makeText(ctx, "Não consegui criar a pasta.", Toast.LENGTH_LONG).show()
    } else {
        Toast.makeText(ctx, "Pasta criada.", Toast.LENGTH_SHORT).show()
    }

    // The reload runs after either toast, so it happens even when creation failed.
    reloadInboxState(
        scope = scope,
        isLoading = isLoading,
        currentDirPath = currentDirPath,
        ctx = ctx,
        folders = folders,
        allItems = allItems,
        queryDebounced = queryDebounced,
        filter = filter,
        sort = sort,
        items = items
    )
}
