/*
 * Draws the inbox list cards for a single file and a single folder. Neither card keeps state: the
 * mode, the selection flag and whether the item is selected come in as parameters. Every tap, long
 * press, checkbox change and action button only calls a lambda from the caller, which updates the
 * shared selection and pending-action state so the card recomposes. Both cards mark a selected
 * item with the secondaryContainer color and use combinedClickable so one surface handles both tap
 * and long press.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import android.text.format.DateFormat
import android.text.format.Formatter
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFileEntry
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFolderEntry

/**
 * Card of one file. In PICK mode or during a selection a tap toggles it; otherwise a tap opens it
 * and a long press starts the selection. The actions row shows only in MANAGE mode outside a
 * selection.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun InboxItemCard(
    item: InboxFileEntry,
    mode: InboxMode,
    selectionMode: Boolean,
    isSelected: Boolean,
    onToggleSelection: () -> Unit,
    onOpen: () -> Unit,
    onShare: () -> Unit,
    onDelete: () -> Unit,
    onRename: () -> Unit,
) {
    // The context feeds Formatter and DateFormat, which render the size and the date using the
    // device's locale settings.
    val ctx = LocalContext.current
    // tapToggles drives both the tap handler and the checkbox, so in PICK mode the first tap
    // already selects and the checkbox shows even with nothing selected yet.
    val tapToggles = mode == InboxMode.PICK || selectionMode
    // Long press is wired only in MANAGE, where it toggles the item: it starts a selection, or
    // during one it flips this item just like a tap. PICK mode gets no long-press handler.
    ElevatedCard(
        modifier = Modifier.fillMaxWidth().combinedClickable(
            onClick = if (tapToggles) onToggleSelection else onOpen,
            onLongClick = if (mode == InboxMode.MANAGE) onToggleSelection else null,
        ),
        shape = RoundedCornerShape(14.dp),
        colors = if (isSelected) {
            CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
        } else {
            CardDefaults.elevatedCardColors()
        },
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The checkbox ignores the value it reports and calls onToggleSelection, so it and the
            // card tap flip the same state.
            if (tapToggles) Checkbox(checked = isSelected, onCheckedChange = { onToggleSelection() })
            // The weighted column takes the width left after the checkbox, so a long name is cut
            // with an ellipsis instead of widening the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.displayName,
                    fontWeight = MaterialTheme.typography.titleSmall.fontWeight,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Size and date share one line, for example a rounded size such as 1.5 MB, then
                // the modification time shown as a date only, in the device's short date format.
                Text(
                    text = Formatter.formatShortFileSize(ctx, item.sizeBytes) + " · " +
                        DateFormat.getDateFormat(ctx).format(item.lastModifiedUtcMs),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Per-item actions appear only in MANAGE outside a selection, so in PICK mode and while
        // selecting, a file card can only be toggled.
        if (mode == InboxMode.MANAGE && !selectionMode) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextButton(onClick = onOpen, content = ComposableSingletonsInboxUiComponents.openLabel)
                IconButton(onClick = onRename, content = ComposableSingletonsInboxUiComponents.renameIcon)
                IconButton(onClick = onShare, content = ComposableSingletonsInboxUiComponents.shareIcon)
                // Delete calls onDelete directly; any confirmation has to come from the caller.
                IconButton(onClick = onDelete, content = ComposableSingletonsInboxUiComponents.deleteIcon)
            }
        }
    }
}

/**
 * Card of one folder. onClick opens or, during a selection, toggles it (FolderClickAction); a long
 * press starts the selection, except in PICK mode, where folders are only opened.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun FolderItemCard(
    folder: InboxFolderEntry,
    isPick: Boolean,
    selectionMode: Boolean,
    selected: Boolean,
    onToggle: () -> Unit,
    onClick: () -> Unit,
) {
    // The card does not choose between opening and toggling: onClick is used as given, so the
    // caller decides by selection state, while long press toggles outside PICK.
    ElevatedCard(
        modifier = Modifier.fillMaxWidth().combinedClickable(
            onClick = onClick,
            onLongClick = if (isPick) null else onToggle,
        ),
        shape = RoundedCornerShape(14.dp),
        colors = if (selected) {
            CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
        } else {
            CardDefaults.elevatedCardColors()
        },
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Unlike the file card, the checkbox depends only on selectionMode and not on the
            // mode, so a folder shows it only while a selection is active.
            if (selectionMode) Checkbox(checked = selected, onCheckedChange = { onToggle() })
            FolderEntryContent(folder)
        }
    }
}
