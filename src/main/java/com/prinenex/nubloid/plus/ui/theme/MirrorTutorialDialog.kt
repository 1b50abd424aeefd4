/*
 * Shows a five-step mirroring tutorial as a Compose AlertDialog and pages through a fixed list of
 * steps using a remembered index. Only the confirm and back buttons move that index. Each
 * recomposition derives the current step, the first/last flags and the confirm label from the
 * index, so the index is the only mutable state. Some steps add a shortcut button that calls a
 * helper below. Each helper tries one or more intents in order and uses a Toast to report when
 * none could be started or when the user still has to find an entry by hand.
 */
package com.prinenex.nubloid.plus.ui.theme

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Renders the tutorial. onDismiss is called on an outside tap or back press, on the close button,
 * and on the confirm button at the last step. The caller decides whether the dialog stays in
 * composition.
 */
@Composable
fun MirrorTutorialDialog(
    onDismiss: () -> Unit
) {
    // Captured here because the button click lambdas run outside composition and cannot read
    // LocalContext themselves.
    val ctx = LocalContext.current

    // Zero-based position in steps that survives recomposition. It is not saved across leaving
    // composition, so the tutorial starts again at step 0 each time it is shown.
    var index by remember { mutableStateOf(0) }

    // Remembered so the list is built once rather than on every index change. Order matters,
    // because the shortcut buttons below test fixed indexes against it.
    val steps = remember {
        listOf(
            NubloidTutorialStep(
                title = "Tutorial de espelhamento (modo avançado)",
                subtitle = "Você controla tudo — o Nubloid não ativa nada sozinho.",
                lines = listOf(
                    "• O espelhamento pode exigir “Opções do desenvolvedor” e “Depuração USB”.",
                    "• Essas opções só podem ser ativadas por você, nas configurações do Android.",
                    "• Quando terminar, recomendamos desligar a depuração por segurança."
                )
            ),
            NubloidTutorialStep(
                title = "1) Ativar Opções do desenvolvedor",
                subtitle = "Passo necessário em muitos aparelhos.",
                lines = listOf(
                    "• Vá em: Configurações → Sobre o telefone (ou Informações do software).",
                    "• Toque 7x em “Número da versão / Build number”.",
                    "• O Android vai avisar que o modo desenvolvedor foi ativado."
                )
            ),
            NubloidTutorialStep(
                title = "2) Ativar Depuração (ADB)",
                subtitle = "Escolha USB, Wi-Fi ou ambos (se disponível).",
                lines = listOf(
                    "• Vá em: Configurações → Sistema → Opções do desenvolvedor.",
                    "• Ative “Depuração USB” (USB debugging).",
                    "• (Opcional) Se existir no seu Android: ative “Depuração sem fio” (Wireless debugging).",
                    "• Se aparecer um aviso de segurança, confirme apenas se confia no computador."
                )
            ),
            NubloidTutorialStep(
                title = "3) Conectar ao Nubloid Desktop",
                subtitle = "O PC inicia a sessão e o Android executa o Agent.",
                lines = listOf(
                    "• No Android: toque em “Iniciar” no Nubloid Agent.",
                    "• No Windows: abra o Nubloid Desktop e conecte ao dispositivo.",
                    "• Se for USB: conecte o cabo e aceite a autorização de depuração (RSA) no celular.",
                    "• Se for Wi-Fi: use o modo Wi-Fi do Desktop (quando disponível no Nubloid)."
                )
            ),
            NubloidTutorialStep(
                title = "4) Encerrar com segurança",
                subtitle = "Recomendado após usar espelhamento.",
                lines = listOf(
                    "• No Windows: clique em “Parar” no Nubloid Desktop.",
                    "• No Android: depois disso, use “Sair” no Agent (quando liberar).",
                    "• Recomendado: desligar “Depuração USB” quando terminar.",
                    "• (Opcional) Revogar autorizações USB se usou um PC não confiável."
                )
            )
        )
    }

    // With five steps, index 0 is first and index 4 (size 5 minus 1) is last.
    val isFirst = index == 0
    val isLast = index == (steps.size - 1)
    val step = steps[index]
    // The confirm label is the start label at index 0, the finish label at index 4, and the next
    // label at 1 to 3. isFirst is checked first, so a one-step list would show the start label yet
    // still close on tap.
    val actionLabel = when {
        isFirst -> "Iniciar"
        isLast -> "Concluir"
        else -> "Próximo"
    }

    // Tapping outside or pressing back goes straight to onDismiss without touching index.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = step.title,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleLarge
                )
                // Null, empty and whitespace-only subtitles render nothing. The non-null assertion
                // below holds because isNullOrBlank has already rejected null.
                if (!step.subtitle.isNullOrBlank()) {
                    Text(
                        text = step.subtitle!!,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The progress text is one-based, so index 2 shows step 3 of 5.
                Text(
                    text = "Etapa ${index + 1} de ${steps.size}",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )

                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    step.lines.forEach { line ->
                        Text(
                            text = line,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }

                // Index 3 is the desktop connection step, so the download shortcut appears only
                // there. This literal must change if steps are reordered.
                if (index == 3) {
                    FilledTonalButton(
                        onClick = { openUrlBestEffort(ctx, "https://app-downloads.example/download/") },
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 46.dp),
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        Text("Abrir download do Nubloid Desktop")
                    }
                }

                // Index 1 is the step about enabling developer options, which needs the About
                // phone screen where the build number is tapped.
                if (index == 1) {
                    FilledTonalButton(
                        onClick = { openAboutPhoneBestEffort(ctx) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 46.dp),
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        Text("Abrir Configurações (Sobre o telefone)")
                    }
                }

                // The opening step offers a direct shortcut to developer options.
                if (isFirst) {
                    FilledTonalButton(
                        onClick = { openDeveloperOptionsOrSettingsBestEffort(ctx) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 46.dp),
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        Text("Abrir Opções do desenvolvedor")
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    if (isLast) onDismiss() else index++
                },
                modifier = Modifier.heightIn(min = 46.dp),
                shape = RoundedCornerShape(12.dp)
            ) {
                // Tapping this button advances one step. On the last step it calls onDismiss
                // instead of incrementing, so index never passes steps.size - 1.
                Text(actionLabel)
            }
        },
        dismissButton = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(end = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Back is hidden on step 0, so index-- can never go below zero.
                if (!isFirst) {
                    OutlinedButton(
                        onClick = { index-- },
                        modifier = Modifier.heightIn(min = 46.dp),
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        Text("Voltar")
                    }
                }
                // Closes from any step without resetting index.
                TextButton(onClick = onDismiss) {
                    Text("Fechar")
                }
            }
        }
    )
}

/**
 * Opens url in whatever app handles ACTION_VIEW. runCatching catches any exception from parsing or
 * starting the activity, such as no app handling the link, and shows a Toast instead of letting
 * the click crash.
 */
private fun openUrlBestEffort(ctx: Context, url: String) {
    runCatching {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
            // non-Activity context. An Activity context launches into its own task without it.
            if (ctx !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // If the target activity is already in the task, the activities above it are closed
            // instead of stacking a new copy on top.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        ctx.startActivity(intent)
    }.onFailure {
        Toast.makeText(ctx, "Não consegui abrir o link.", Toast.LENGTH_LONG).show()
    }
}

/**
 * Tries the device info screen first, then the general settings screen, and stops at the first
 * intent that starts. The Toast after a success tells the user what to tap next.
 */
internal fun openAboutPhoneBestEffort(ctx: Context) {
    // Returns true only if startActivity did not throw. Catching Throwable means any failure,
    // including a settings screen the device lacks, falls through to the next option. Flags are
    // applied as in openUrlBestEffort.
    fun tryStart(intent: Intent): Boolean {
        return try {
            if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            ctx.startActivity(intent)
            true
        } catch (_: Throwable) {
            false
        }
    }

    // "Sobre o telefone" direto
    if (tryStart(Intent(Settings.ACTION_DEVICE_INFO_SETTINGS))) {
        // Shown after About phone opens, telling the user to tap the build number seven times.
        Toast.makeText(ctx, "Procure “Número da versão / Build number” e toque 7x para ativar o modo desenvolvedor.", Toast.LENGTH_LONG).show()
        return
    }

    // fallback: Configurações gerais
    if (tryStart(Intent(Settings.ACTION_SETTINGS))) {
        // Only general settings opened, so the hint also names About phone as the screen to look
        // for.
        Toast.makeText(ctx, "Abra Configurações e procure por “Sobre o telefone” e depois “Build number” (toque 7x).", Toast.LENGTH_LONG).show()
        return
    }

    // Reached only when both intents threw.
    Toast.makeText(ctx, "Não foi possível abrir as Configurações neste aparelho.", Toast.LENGTH_LONG).show()
}

/**
 * Uses the same fallback chain, trying developer options, then general settings, then device info.
 * Device info comes last so the user can still enable developer mode when it is off.
 */
internal fun openDeveloperOptionsOrSettingsBestEffort(ctx: Context) {
    // Same start helper as in openAboutPhoneBestEffort, returning false on any throwable so the
    // next fallback is tried.
    fun tryStart(intent: Intent): Boolean {
        return try {
            if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            ctx.startActivity(intent)
            true
        } catch (_: Throwable) {
            false
        }
    }

    // tenta abrir direto (nem sempre existe/abre em todo Android)
    if (tryStart(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))) return

    // fallback: Configurações gerais
    if (tryStart(Intent(Settings.ACTION_SETTINGS))) {
        // Only general settings opened, so the user is told to find developer options there,
        // sometimes under System.
        Toast.makeText(ctx, "Este aparelho não abriu as Opções do desenvolvedor diretamente.\nAbra Configurações e procure por “Opções do desenvolvedor” (às vezes em Sistema).", Toast.LENGTH_LONG).show()
        return
    }

    // último fallback: "Sobre o telefone" (pra ativar dev quando necessário)
    if (tryStart(Intent(Settings.ACTION_DEVICE_INFO_SETTINGS))) {
        // Reached when neither developer options nor general settings started but device info did,
        // which leaves the build number taps as the way forward.
        Toast.makeText(ctx, "Abra “Número da versão / Build number” e toque 7x para ativar as Opções do desenvolvedor.", Toast.LENGTH_LONG).show()
        return
    }

    // Reached only when all three intents threw.
    Toast.makeText(ctx, "Não foi possível abrir as Configurações neste aparelho.", Toast.LENGTH_LONG).show()
}
