package com.prinenex.nubloid.plus.ui.theme

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Voltar and Fechar repeat the labels in TransferTutorialDialog, and each file's copy is edited
 * separately.
 */
internal val `lambda_1411277206`: @Composable RowScope.() -> Unit = {
  Text("Voltar")
}
internal val `lambda1735246170`: @Composable RowScope.() -> Unit = {
  Text("Fechar")
}
internal val `lambda1589579487`: @Composable RowScope.() -> Unit = {
  Text("Baixar Nubloid Desktop (Windows)")
}
internal val `lambda_1722792362`: @Composable RowScope.() -> Unit = {
  Text("Abrir Sobre o telefone")
}
internal val `lambda_212770537`: @Composable RowScope.() -> Unit = {
  Text("Abrir Opções do desenvolvedor")
}
