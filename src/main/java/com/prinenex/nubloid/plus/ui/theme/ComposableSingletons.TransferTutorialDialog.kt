package com.prinenex.nubloid.plus.ui.theme

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * These are the same labels as in MirrorTutorialDialog, but they are separate instances edited
 * independently.
 */
internal val `lambda267746856`: @Composable RowScope.() -> Unit = {
  Text("Voltar")
}
internal val `lambda_2086493555`: @Composable RowScope.() -> Unit = {
  Text("Fechar")
}
