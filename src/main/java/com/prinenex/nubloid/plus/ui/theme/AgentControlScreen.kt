package com.prinenex.nubloid.plus.ui.theme

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.prinenex.nubloid.plus.agent.AgentService
import com.prinenex.nubloid.plus.agent.runtime.AgentRuntime
import com.prinenex.nubloid.plus.filebox.provider.inbox.ui.NubloidFilesPickerActivity
import com.prinenex.nubloid.plus.transfer.wifi.TransferUiOpenFolder
import com.prinenex.nubloid.plus.transfer.wifi.TransferWifiRuntime
import com.prinenex.nubloid.plus.transfer.wifi.ui.TransferTokenOverlay
import kotlinx.coroutines.delay

/** Intervalo de leitura dos flags do [AgentRuntime]. */
private const val STATUS_POLL_MS = 500L

/**
 * Tela de controle do Agent sobre [AgentScreenLayout]: Iniciar/Parar/Sair chamam o
 * [AgentService]; os extras (código, Nubloid Files, compartilhamento, Dev, Configurações, Ajuda)
 * ficam na área de status. [onHelp] mostra de novo a apresentação.
 */
@Composable
fun AgentControlScreen(activity: Activity, onHelp: () -> Unit) {
    var isRunning by remember { mutableStateOf(AgentRuntime.isRunning.get()) }
    var masterConnected by remember { mutableStateOf(AgentRuntime.masterConnected.get()) }
    var stopRequested by remember { mutableStateOf(AgentRuntime.stopRequested.get()) }
    var showExitDialog by remember { mutableStateOf(false) }
    var showShareDialog by remember { mutableStateOf(false) }

    // The server and the master change the flags on their own threads, so they are read here.
    LaunchedEffect(Unit) {
        while (true) {
            isRunning = AgentRuntime.isRunning.get()
            masterConnected = AgentRuntime.masterConnected.get()
            stopRequested = AgentRuntime.stopRequested.get()
            delay(STATUS_POLL_MS)
        }
    }

    AgentScreenLayout(
        isRunning = isRunning,
        masterConnected = masterConnected,
        stopRequested = stopRequested,
        onStart = { AgentService.start(activity) },
        // With a master connected this only raises stopRequested for the master to acknowledge.
        onStop = { AgentService.requestStop(activity) },
        onExit = {
            AgentService.stop(activity)
            showExitDialog = true
        },
        middleExtras = {
            // One row that scrolls sideways: the status card has no height to spare for more rows.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                ExtraButton({ TransferTokenOverlay.forceShow(activity) }, showCodeLabel)
                ExtraButton({ TransferUiOpenFolder.openBestEffort(activity) }, openFilesLabel)
                ExtraButton({ showShareDialog = true }, shareLabel)
                ExtraButton({ openDeveloperOptionsOrSettingsBestEffort(activity) }, openDevLabel)
                ExtraButton({ openAboutPhoneBestEffort(activity) }, settingsLabel)
                ExtraButton(onHelp, helpLabel)
            }
        }
    )

    if (showExitDialog) {
        // The agent is already stopped; OK leaves through the developer options, Cancelar stays.
        AlertDialog(
            onDismissRequest = { showExitDialog = false },
            title = exitDialogTitle,
            text = exitDialogText,
            confirmButton = {
                TextButton(
                    onClick = {
                        showExitDialog = false
                        openDeveloperOptionsOrSettingsBestEffort(activity)
                        activity.finishAndRemoveTask()
                    },
                    content = exitDialogOkLabel
                )
            },
            dismissButton = {
                TextButton(onClick = { showExitDialog = false }, content = exitDialogCancelLabel)
            }
        )
    }

    if (showShareDialog) {
        AlertDialog(
            onDismissRequest = { showShareDialog = false },
            title = shareDialogTitle,
            confirmButton = {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Enviar: escolher no Nubloid Files; o picker segue para o envio.
                    TextButton(
                        onClick = {
                            showShareDialog = false
                            activity.startActivity(Intent(activity, NubloidFilesPickerActivity::class.java))
                        },
                        content = shareSendLabel
                    )
                    // Receber: nova oferta de recebimento e o seu código.
                    TextButton(
                        onClick = {
                            showShareDialog = false
                            TransferWifiRuntime.createReceiveOffer(activity.applicationContext)
                            TransferTokenOverlay.forceShow(activity)
                        },
                        content = shareReceiveLabel
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { showShareDialog = false }, content = shareDialogCancelLabel)
            }
        )
    }
}

/** Botão extra da área de status. */
@Composable
private fun ExtraButton(
    onClick: () -> Unit,
    content: @Composable RowScope.() -> Unit
) {
    OutlinedButton(
        onClick = onClick,
        shape = RoundedCornerShape(14.dp),
        content = content
    )
}
