/*
 * Holds fixed Portuguese button captions as composable lambdas with a RowScope receiver, so a
 * button's row content slot can take them directly.
 */
package com.prinenex.nubloid.plus.ui.theme

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * It shows the same text as transferBackLabel but is a separate value.
 */
internal val mirrorBackLabel: @Composable RowScope.() -> Unit = {
  Text("Voltar")
}
internal val mirrorCloseLabel: @Composable RowScope.() -> Unit = {
  Text("Fechar")
}
internal val downloadDesktopLabel: @Composable RowScope.() -> Unit = {
  Text("Baixar Nubloid Desktop (Windows)")
}
internal val openAboutPhoneLabel: @Composable RowScope.() -> Unit = {
  Text("Abrir Sobre o telefone")
}
internal val openDeveloperOptionsLabel: @Composable RowScope.() -> Unit = {
  Text("Abrir Opções do desenvolvedor")
}
