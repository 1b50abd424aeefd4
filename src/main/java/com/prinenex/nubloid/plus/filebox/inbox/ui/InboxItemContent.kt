/*
 * Renders one row of the inbox list. It takes the entry at the given index and checks whether that
 * entry's absolute path is in the shared selection set. It then passes the entry, mode flags and
 * five remembered action objects to InboxItemCard. The selection set and the pending delete and
 * rename holders are MutableState objects supplied by the caller, which are handed on to those
 * actions.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFileEntry

/**
 * Conteúdo de cada item da lista no [InboxScreen].
 */
internal class InboxItemContent(
    private val items: List<InboxFileEntry>,
    private val mode: InboxMode,
    private val selectionMode: Boolean,
    private val ctx: Context,
    private val selectedPaths: MutableState<Set<String>>,
    private val pendingDeleteSingle: MutableState<InboxFileEntry?>,
    private val pendingRename: MutableState<InboxFileEntry?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items[index] throws when index is outside 0 until items.size, so the caller must only
        // pass indexes within the list.
        val item = items[index]
        val path = item.file.absolutePath
        // Selection is matched by absolute path, so entries sharing a path show the same checked
        // state.
        val isSelected = path in selectedPaths.value

        // Lambdas memorizados por item pra não re-alocar a cada recomposição.
        val onToggleSelection = remember(path) { ToggleSelectedFileAction(path, selectedPaths) }
        // These actions are keyed on ctx and the entry, so a new one is built when either changes;
        // toggling is keyed only on the path.
        val onOpen = remember(ctx, item) { OpenInboxFileAction(ctx, item) }
        val onShare = remember(ctx, item) { ShareInboxFileAction(ctx, item) }
        val onDelete = remember(item) { PendingDeleteAction(item, pendingDeleteSingle) }
        val onRename = remember(item) { PendingRenameAction(item, pendingRename) }

        InboxItemCard(
            item = item,
            mode = mode,
            selectionMode = selectionMode,
            isSelected = isSelected,
            onToggleSelection = onToggleSelection,
            onOpen = onOpen,
            onShare = onShare,
            onDelete = onDelete,
            onRename = onRename,
        )
    }
}
