/*
 * Deletes one inbox file and then refreshes the listing. The deletion runs on the caller's
 * dispatcher. Once it returns, control moves to Main, where reloadInboxState launches a coroutine
 * in the given scope to relist folders and files and reapply the filters.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFileEntry
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFolderEntry
import com.prinenex.nubloid.plus.filebox.provider.inbox.domain.DeleteInboxFileUseCase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteInboxFileAndReload(
    entry: InboxFileEntry,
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
    // The reload starts only after delete returns, so the new listing is read after the file is
    // already gone.
    DeleteInboxFileUseCase.delete(entry)
    withContext(Dispatchers.Main) {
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
}
