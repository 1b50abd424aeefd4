/*
 * Holds the Back and Close captions used as RowScope button content.
 */
package com.prinenex.nubloid.plus.ui.theme

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * It shows the same text as mirrorBackLabel as its own value.
 */
internal val transferBackLabel: @Composable RowScope.() -> Unit = {
  Text("Voltar")
}
internal val transferCloseLabel: @Composable RowScope.() -> Unit = {
  Text("Fechar")
}
