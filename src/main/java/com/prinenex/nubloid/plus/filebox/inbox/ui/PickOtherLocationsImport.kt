package com.prinenex.nubloid.plus.filebox.inbox.ui

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFileEntry
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFolderEntry

import kotlinx.coroutines.CoroutineScope

/**
 * Importa os URIs para o diretório atual e, quando a importação termina,
 * recarrega a lista desse diretório.
 */
internal suspend fun pickOtherLocationsImport(
    ctx: Context, uris: List<Uri>, importInProgress: MutableState<Boolean>,
    currentDirPath: MutableState<String?>,
    scope: CoroutineScope, isLoading: MutableState<Boolean>,
    folders: MutableState<List<InboxFolderEntry>>, allItems: MutableState<List<InboxFileEntry>>,
    queryDebounced: MutableState<String>,
    filter: MutableState<InboxFilter>, sort: MutableState<InboxSort>,
    items: MutableState<List<InboxFileEntry>>,
) {
    // The target is read before suspending, so files go to the directory that was current when the
    // import started.
    val target = currentDir(ctx, currentDirPath)
    // Afterwards reload reads currentDirPath again, which may no longer equal target if the user
    // navigated meanwhile.
    importFromUrisSuspended(ctx, { importInProgress.value = it }, uris, target)
    // Só recarrega depois que a importação termina.
    reloadInboxState(scope, isLoading, currentDirPath, ctx, folders, allItems, queryDebounced, filter, sort, items)
}
