/*
 * Supplies onboarding row content: a styled brand title and three plain Portuguese captions.
 */
package com.prinenex.nubloid.plus.ui.theme

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * maxLines = 1 keeps the title on one line, and SemiBold weight with the theme's titleMedium style
 * sets its look.
 */
internal val onboardingBrandTitle: @Composable RowScope.() -> Unit = {
  Text("product.example", fontWeight = FontWeight.SemiBold, maxLines = 1, style = MaterialTheme.typography.titleMedium)
}
internal val transferTutorialLabel: @Composable RowScope.() -> Unit = {
  Text("Tutorial da transferência")
}
internal val mirrorTutorialLabel: @Composable RowScope.() -> Unit = {
  Text("Tutorial do espelhamento")
}
/**
 * This caption uses the default text style.
 */
internal val continueLabel: @Composable RowScope.() -> Unit = {
  Text("Continuar")
}
