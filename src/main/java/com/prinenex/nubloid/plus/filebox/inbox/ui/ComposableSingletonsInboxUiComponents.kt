package com.prinenex.nubloid.plus.filebox.inbox.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Content for item rows and their actions. Each lambda is created once and shared because none
 * reads state. The icon descriptions are what screen readers announce for buttons that show no
 * text.
 */
internal object ComposableSingletonsInboxUiComponents {

    internal val `lambda$2098913320`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Abrir",
        )
    }

    internal val `lambda$_1885439277`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Edit,
            contentDescription = "Renomear",
        )
    }

    internal val `lambda$835513354`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Share,
            contentDescription = "Compartilhar",
        )
    }

    internal val `lambda$1668443915`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Delete,
            contentDescription = "Excluir",
        )
    }
}
