package com.prinenex.nubloid.plus.ui.theme

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * This has the same text as onboardingBrandTitle but no styling, and editing one does not change the
 * other.
 */
internal val brandNameLabel: @Composable RowScope.() -> Unit = {
  Text("product.example")
}
internal val startLabel: @Composable RowScope.() -> Unit = {
  Text("Iniciar")
}
internal val stopLabel: @Composable RowScope.() -> Unit = {
  Text("Parar")
}
internal val exitLabel: @Composable RowScope.() -> Unit = {
  Text("Sair")
}
