/*
 * Holds the Agent control screen's texts as composable lambdas in top-level vals, so each one is
 * created once and handed as-is to a slot. Those typed RowScope.() -> Unit fill button content;
 * those typed () -> Unit fill AlertDialog title and text slots in AgentControlScreen.
 */
package com.prinenex.nubloid.plus.ui.theme

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * After OK, AgentControlScreen opens the developer options and finishes the task.
 */
internal val exitDialogOkLabel: @Composable RowScope.() -> Unit = {
  Text("OK")
}
internal val exitDialogCancelLabel: @Composable RowScope.() -> Unit = {
  Text("Cancelar")
}
internal val exitDialogTitle: @Composable () -> Unit = {
  Text("Finalizar com segurança")
}
/**
 * One string with \n breaks; its last line describes what OK then does.
 */
internal val exitDialogText: @Composable () -> Unit = {
  Text("Para sua segurança, recomendamos:\n\n1) Desligar USB debugging (principal)\n2) (Opcional) Revogar autorizações de depuração USB (se usou PC não confiável)\n3) Desligar Opções do desenvolvedor\n\nAo tocar em OK, abriremos as Opções do desenvolvedor.")
}
/**
 * This has the same label as exitDialogCancelLabel but is a separate instance, so changing one leaves
 * the other as it was.
 */
internal val shareDialogCancelLabel: @Composable RowScope.() -> Unit = {
  Text("Cancelar")
}
/**
 * Only this title is SemiBold; the exit dialog title uses the default weight.
 */
internal val shareDialogTitle: @Composable () -> Unit = {
  Text("Compartilhamento Nubloid", fontWeight = FontWeight.SemiBold)
}
internal val shareSendLabel: @Composable RowScope.() -> Unit = {
  Text("Enviar")
}
internal val shareReceiveLabel: @Composable RowScope.() -> Unit = {
  Text("Receber")
}
internal val overlayCloseLabel: @Composable RowScope.() -> Unit = {
  Text("Fechar")
}
internal val overlayMinimizeLabel: @Composable RowScope.() -> Unit = {
  Text("Minimizar")
}
internal val overlayEndOfferLabel: @Composable RowScope.() -> Unit = {
  Text("Encerrar oferta")
}
internal val overlayCopyTokenLabel: @Composable RowScope.() -> Unit = {
  Text("Copiar token")
}
internal val overlayCopyOfferIdLabel: @Composable RowScope.() -> Unit = {
  Text("Copiar OfferId")
}
/**
 * This repeats overlayCopyTokenLabel's text, so a wording change must be made in both.
 */
internal val secondCopyTokenLabel: @Composable RowScope.() -> Unit = {
  Text("Copiar token")
}
/**
 * Same text as overlayCopyOfferIdLabel, so a wording change needs both.
 */
internal val secondCopyOfferIdLabel: @Composable RowScope.() -> Unit = {
  Text("Copiar OfferId")
}
/**
 * From here on, labels follow the order of the extra buttons in AgentControlScreen's scrolling
 * row.
 */
internal val showCodeLabel: @Composable RowScope.() -> Unit = {
  Text("Mostrar código")
}
internal val openFilesLabel: @Composable RowScope.() -> Unit = {
  Text("Abrir Nubloid Files")
}
/**
 * Same text as shareDialogTitle, but without its SemiBold weight.
 */
internal val shareLabel: @Composable RowScope.() -> Unit = {
  Text("Compartilhamento Nubloid")
}
internal val openDevLabel: @Composable RowScope.() -> Unit = {
  Text("Abrir Dev")
}
internal val settingsLabel: @Composable RowScope.() -> Unit = {
  Text("Configurações")
}
internal val helpLabel: @Composable RowScope.() -> Unit = {
  Text("Ajuda")
}
