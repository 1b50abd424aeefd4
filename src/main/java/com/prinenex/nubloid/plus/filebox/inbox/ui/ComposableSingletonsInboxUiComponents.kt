/*
 * Keeps a second set of fixed UI fragments in the same form. It holds one button label typed with
 * a RowScope receiver and three outlined icons whose Portuguese content descriptions name the
 * rename, share and delete actions for screen readers.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsInboxUiComponents {

    internal val openLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Abrir",
        )
    }

    internal val renameIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Edit,
            contentDescription = "Renomear",
        )
    }

    /**
     * This is a separate value from shareSelectedIcon even though the content is identical, so
     * either can change without affecting the other.
     */
    internal val shareIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Share,
            contentDescription = "Compartilhar",
        )
    }

    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Delete,
            contentDescription = "Excluir",
        )
    }
}
