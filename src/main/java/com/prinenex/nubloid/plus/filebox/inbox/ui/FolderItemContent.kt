/*
 * Builds each row of a lazy folder list from an index. Each row looks up the folder entry and
 * checks whether its absolute path is in the shared selected-path set. It then passes
 * FolderItemCard a toggle action and a click action that hold the same MutableState holders as the
 * caller. Both actions are remembered, so they are rebuilt only when their keys change. A private
 * picker variant draws an ElevatedCard per entry whose click runs FolderPickAction with the picker
 * path state.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFolderEntry
import java.io.File

// Row content for the folder list: one FolderItemCard per folder index.
class FolderItemContent(
    private val items: List<InboxFolderEntry>,
    private val isPick: Boolean,
    private val selectionMode: Boolean,
    private val rootDir: File,
    private val currentDirPath: MutableState<String?>,
    private val selectedFolderPaths: MutableState<Set<String>>,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val folder = items[index]
        val path = folder.dir.absolutePath
        // Reading selectedFolderPaths.value during composition makes the row recompose whenever
        // that state is given a new set.
        val selected = selectedFolderPaths.value.contains(path)

        // Keyed only on path, so the same toggle instance survives recompositions of the row for
        // that folder.
        val onToggle = remember(path) { ToggleSelectedFolderAction(path, selectedFolderPaths) }

        // Rebuilt when selectionMode, path, rootDir, currentDirPath or folder changes;
        // selectedFolderPaths is passed in but is not a key.
        val onClick = remember(selectionMode, path, rootDir, currentDirPath, folder) {
            FolderClickAction(
                selectionMode,
                path,
                folder,
                selectedFolderPaths,
                rootDir,
                currentDirPath
            )
        }

        FolderItemCard(
            folder = folder,
            isPick = isPick,
            selectionMode = selectionMode,
            selected = selected,
            onToggle = onToggle,
            onClick = onClick
        )
    }

}

private class FolderPickerItemContent(private val items: List<InboxFolderEntry>, private val pickerPath: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val entry = items[index]
        // The pick action is rebuilt only when pickerPath or entry changes.
        ElevatedCard(
            onClick = remember(pickerPath, entry) { FolderPickAction(entry, pickerPath) },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
        ) { FolderEntryContent(entry) }
    }
}
