/*
 * Provides the language-switch button captions, whose text comes from NubloidLegalContent each
 * time they compose rather than from a literal.
 */
package com.prinenex.nubloid.plus.ui.theme

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.prinenex.nubloid.plus.legal.NubloidLegalContent

internal val langPtButtonLabel: @Composable RowScope.() -> Unit = {
  Text(NubloidLegalContent.langPtLabel())
}
/**
 * This is the English counterpart of langPtButtonLabel.
 */
internal val langEnButtonLabel: @Composable RowScope.() -> Unit = {
  Text(NubloidLegalContent.langEnLabel())
}
