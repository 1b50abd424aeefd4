/*
 * Renders one inbox folder entry as a padded column, with its display name on top and a fixed,
 * muted hint line below inviting a tap.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFolderEntry

@Composable
internal fun FolderEntryContent(entry: InboxFolderEntry) {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Only the weight of titleSmall is applied; size and other attributes stay at the
                // surrounding defaults, unlike the hint below, which takes the full bodySmall
                // style.
                Text(
                    text = entry.displayName,
                    fontWeight = MaterialTheme.typography.titleSmall.fontWeight,
                )
                Text(
                    text = "Toque para abrir",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
    }
