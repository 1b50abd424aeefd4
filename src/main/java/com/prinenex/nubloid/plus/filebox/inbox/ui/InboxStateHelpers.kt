package com.prinenex.nubloid.plus.filebox.inbox.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.prinenex.nubloid.plus.filebox.provider.data.FileBoxInboxRepository
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFileEntry
import java.io.File
import java.util.Locale

/**
 * Derives items from allItems: the debounced query (case-insensitive, on the display name), then
 * the filter, then the sort. currentDirPath is not read; allItems already holds what it lists.
 */
internal fun applyInboxFilters(
    queryDebounced: MutableState<String>,
    allItems: MutableState<List<InboxFileEntry>>,
    filter: MutableState<InboxFilter>,
    sort: MutableState<InboxSort>,
    @Suppress("UNUSED_PARAMETER") currentDirPath: MutableState<String?>,
    items: MutableState<List<InboxFileEntry>>,
) {
    val q = queryDebounced.value.trim().lowercase(Locale.getDefault())
    val filtered = allItems.value.filter { e ->
        (q.isEmpty() || e.displayName.lowercase(Locale.getDefault()).contains(q)) && filter.value.matches(e.mime)
    }
    items.value = when (sort.value) {
        InboxSort.NEWEST -> filtered.sortedByDescending { it.lastModifiedUtcMs }
        InboxSort.OLDEST -> filtered.sortedBy { it.lastModifiedUtcMs }
        InboxSort.NAME_AZ -> filtered.sortedBy { it.displayName.lowercase(Locale.getDefault()) }
        InboxSort.NAME_ZA -> filtered.sortedByDescending { it.displayName.lowercase(Locale.getDefault()) }
        InboxSort.SIZE_BIG -> filtered.sortedByDescending { it.sizeBytes }
        InboxSort.SIZE_SMALL -> filtered.sortedBy { it.sizeBytes }
    }
}

/** The folder currentDirPath points to (the inbox root while it is null), created when missing. */
internal fun currentDir(ctx: Context, currentDirPath: MutableState<String?>): File {
    val f = currentDirPath.value?.let(::File) ?: FileBoxInboxRepository.inboxRootDir(ctx)
    if (!f.exists()) f.mkdirs()
    return f
}

/** Opens dir; a dir outside rootDir falls back to rootDir, so navigation stays under the inbox. */
internal fun navigateTo(rootDir: File, currentDirPath: MutableState<String?>, dir: File) {
    currentDirPath.value =
        if (dir.absolutePath.startsWith(rootDir.absolutePath)) dir.absolutePath else rootDir.absolutePath
}

internal fun toggleSelectedFile(selectedPaths: MutableState<Set<String>>, path: String) {
    val cur = selectedPaths.value
    selectedPaths.value = if (path in cur) cur - path else cur + path
}

internal fun toggleSelectedFolder(selectedFolderPaths: MutableState<Set<String>>, path: String) {
    val cur = selectedFolderPaths.value
    selectedFolderPaths.value = if (path in cur) cur - path else cur + path
}

internal fun setPendingDeleteSingle(pendingDeleteSingle: MutableState<InboxFileEntry?>, entry: InboxFileEntry) {
    pendingDeleteSingle.value = entry
}

internal fun setPendingRename(pendingRename: MutableState<InboxFileEntry?>, entry: InboxFileEntry) {
    pendingRename.value = entry
}
