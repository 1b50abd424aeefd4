package com.prinenex.nubloid.plus.ui.theme

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * This has the same text as lambda789074610 but no styling, and editing one does not change the
 * other.
 */
internal val `lambda_264132178`: @Composable RowScope.() -> Unit = {
  Text("product.example")
}
internal val `lambda_530489802`: @Composable RowScope.() -> Unit = {
  Text("Iniciar")
}
internal val `lambda2112971928`: @Composable RowScope.() -> Unit = {
  Text("Parar")
}
internal val `lambda_1448286536`: @Composable RowScope.() -> Unit = {
  Text("Sair")
}
