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

/**
 * Draws the folder card at index; index must be within items.
 */
private class FolderItemContent(private val items: List<InboxFolderEntry>, private val pickerPath: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val entry = items[index]
        // The click action is remembered on pickerPath and entry, so recompositions reuse it until
        // either changes.
        ElevatedCard(
            onClick = remember(pickerPath, entry) { FolderPickAction(entry, pickerPath) },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
        ) { FolderEntryContent(entry) }
    }
}
