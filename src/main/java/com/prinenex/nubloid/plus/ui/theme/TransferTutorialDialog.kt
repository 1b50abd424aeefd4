/*
 * Shows a four-page Wi-Fi transfer tutorial as a Material 3 alert dialog, moving through a fixed
 * list of steps. A remembered index picks the current step, and the title, subtitle, page counter
 * and bullet lines are all read from that step. The confirm button moves forward, or calls
 * onDismiss on the last page, and a back button moves to the previous page. The dialog never hides
 * itself; the caller must stop composing it when onDismiss fires, and because the index is held
 * with remember, the tutorial starts again at the first page when the dialog is composed again.
 */
package com.prinenex.nubloid.plus.ui.theme

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun TransferTutorialDialog(onDismiss: () -> Unit) {

    // The list is held with remember so it is built once, not on every recomposition caused by a
    // page change; its order is the order the pages are shown in.
    val steps = remember {
        listOf(
            NubloidTutorialStep(
                title = "Tutorial de transferência (Wi-Fi)",
                subtitle = "Privacidade, controle e simplicidade.",
                lines = listOf(
                    "• A transferência usa um código temporário (token) e expira automaticamente (TTL).",
                    "• Você aprova manualmente quando quer Enviar ou Receber.",
                    "• Sem login, sem nuvem e sem “conta”: funciona direto na rede local.",
                    "• Ideal para manter seus arquivos sob seu controle."
                )
            ),
            NubloidTutorialStep(
                title = "1) Android → Windows (Enviar arquivos)",
                subtitle = "Quando você quer mandar arquivos do celular para o PC.",
                lines = listOf(
                    "• No Android: toque em “Compartilhamento Nubloid” → “Enviar”.",
                    "• Selecione os arquivos (pelo Nubloid Files ou pelo menu “Compartilhar” de outros apps).",
                    "• O Nubloid vai gerar um token na tela (código).",
                    "• No Nubloid Desktop: escolha “Receber do Android” e digite o token.",
                    "• Aguarde finalizar (o progresso aparece quando houver total de arquivos)."
                )
            ),
            NubloidTutorialStep(
                title = "2) Windows → Android (Receber arquivos)",
                subtitle = "Quando o PC vai mandar arquivos para o seu celular.",
                lines = listOf(
                    "• No Android: toque em “Compartilhamento Nubloid” → “Receber”.",
                    "• O Nubloid gera um token neste celular.",
                    "• No Nubloid Desktop: escolha “Enviar para Android” e digite o token.",
                    "• Ao concluir, os arquivos ficam disponíveis no Nubloid Files (sandbox)."
                )
            ),
            NubloidTutorialStep(
                title = "3) Nubloid Files (onde os arquivos ficam)",
                subtitle = "Sua área segura (sandbox) dentro do Nubloid.",
                lines = listOf(
                    "• Use o botão “Abrir Nubloid Files” para acessar a pasta do Nubloid.",
                    "• Arquivos recebidos via Windows aparecem ali (Inbox / sandbox).",
                    "• A partir do Nubloid Files você pode abrir, compartilhar ou organizar."
                )
            )
        )
    }

    // Index into steps. Only the confirm button raises it, and on the last page that button closes
    // the dialog instead, so the index stops at steps.lastIndex. Only the back button lowers it,
    // and that button is not shown at 0, so steps[step] stays in bounds while the list is not
    // empty.
    var step by remember { mutableStateOf(0) }

    // With four steps, isFirst is true at index 0 and isLast at index 3. These flags choose the
    // confirm label, what the confirm button does, and whether the back button is shown.
    val isFirst = step == 0
    val isLast = step == steps.lastIndex
    // Recomputed on each recomposition, so changing step swaps every text in the dialog to the new
    // page.
    val current = steps[step]

    // isFirst is checked before isLast. With four steps, page 0 reads "Iniciar", pages 1 and 2
    // read "Próximo" and page 3 reads "Concluir". A one-step list would show "Iniciar" on a button
    // that closes the dialog.
    val confirmLabel = when {
        isFirst -> "Iniciar"
        isLast -> "Concluir"
        else -> "Próximo"
    }

    // onDismissRequest is wired straight to onDismiss, so tapping outside the dialog or pressing
    // back closes it from any page without reaching the last one.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    current.title,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold
                )
                // The subtitle row is left out when the subtitle is null or only whitespace. The
                // !! below runs only after this check has passed.
                if (!current.subtitle.isNullOrBlank()) {
                    Text(
                        current.subtitle!!,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The counter is 1-based while the index is 0-based. For example, step 2 shows
                // "Etapa 3 de 4".
                Text(
                    "Etapa ${step + 1} de ${steps.size}",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )

                // Each bullet line is its own Text in a column with tighter spacing. The bullet
                // characters come from the strings themselves.
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    current.lines.forEach { line ->
                        Text(
                            line,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    if (isLast) onDismiss() else step += 1
                },
                modifier = Modifier.heightIn(min = 46.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = NubloidBrand.blueTonal,
                    contentColor = MaterialTheme.colorScheme.onSurface
                )
            ) { Text(confirmLabel) }
        },
        dismissButton = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(end = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The back button is left out on the first page, which keeps step from going below
                // 0.
                if (!isFirst) {
                    Button(
                        onClick = { step -= 1 },
                        modifier = Modifier.heightIn(min = 46.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.surfaceVariant,
                            contentColor = MaterialTheme.colorScheme.onSurface
                        )
                    ) { Text("Voltar") }
                }

                // The close button is shown on every page and calls onDismiss without changing
                // step, so the tutorial can be left at any point.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.heightIn(min = 46.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.surfaceVariant,
                        contentColor = MaterialTheme.colorScheme.onSurface
                    )
                ) {
                    Text("Fechar")
                }
            }
        }
    )
}
