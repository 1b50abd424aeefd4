package com.prinenex.nubloid.plus.ui.theme

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Each top-level val is built once, so every recomposition receives the same lambda instance. The
 * RowScope receiver fits button content slots.
 */
internal val `lambda_152576287`: @Composable RowScope.() -> Unit = {
  Text("OK")
}
internal val `lambda_154410653`: @Composable RowScope.() -> Unit = {
  Text("Cancelar")
}
internal val `lambda_500894680`: @Composable () -> Unit = {
  Text("Finalizar com segurança")
}
/**
 * The text promises that tapping OK opens Developer options, so its wording must match the OK
 * action.
 */
internal val `lambda1645671785`: @Composable () -> Unit = {
  Text("Para sua segurança, recomendamos:\n\n1) Desligar USB debugging (principal)\n2) (Opcional) Revogar autorizações de depuração USB (se usou PC não confiável)\n3) Desligar Opções do desenvolvedor\n\nAo tocar em OK, abriremos as Opções do desenvolvedor.")
}
/**
 * This has the same label as lambda_154410653 but is a separate instance, so changing one leaves
 * the other as it was.
 */
internal val `lambda_1518458631`: @Composable RowScope.() -> Unit = {
  Text("Cancelar")
}
internal val `lambda_990069235`: @Composable () -> Unit = {
  Text("Compartilhamento Nubloid", fontWeight = FontWeight.SemiBold)
}
internal val `lambda_35437062`: @Composable RowScope.() -> Unit = {
  Text("Enviar")
}
internal val `lambda_698380262`: @Composable RowScope.() -> Unit = {
  Text("Receber")
}
internal val `lambda2023044001`: @Composable RowScope.() -> Unit = {
  Text("Fechar")
}
internal val `lambda151427050`: @Composable RowScope.() -> Unit = {
  Text("Minimizar")
}
internal val `lambda_1186612715`: @Composable RowScope.() -> Unit = {
  Text("Encerrar oferta")
}
internal val `lambda1530892743`: @Composable RowScope.() -> Unit = {
  Text("Copiar token")
}
internal val `lambda_866055193`: @Composable RowScope.() -> Unit = {
  Text("Copiar OfferId")
}
/**
 * This repeats lambda1530892743's text, so a wording change must be made in both.
 */
internal val `lambda_118146773`: @Composable RowScope.() -> Unit = {
  Text("Copiar token")
}
internal val `lambda1703478690`: @Composable RowScope.() -> Unit = {
  Text("Copiar OfferId")
}
internal val `lambda_379072669`: @Composable RowScope.() -> Unit = {
  Text("Mostrar código")
}
internal val `lambda_422838437`: @Composable RowScope.() -> Unit = {
  Text("Abrir Nubloid Files")
}
internal val `lambda_1789277829`: @Composable RowScope.() -> Unit = {
  Text("Compartilhamento Nubloid")
}
internal val `lambda_1449662768`: @Composable RowScope.() -> Unit = {
  Text("Abrir Dev")
}
internal val `lambda43294896`: @Composable RowScope.() -> Unit = {
  Text("Configurações")
}
internal val `lambda1312868997`: @Composable RowScope.() -> Unit = {
  Text("Ajuda")
}
