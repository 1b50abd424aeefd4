/*
 * Shows a three-choice dialog whose buttons only call back; nothing here keeps visibility state,
 * so the caller must stop showing it after any choice.
 */
package com.prinenex.nubloid.plus.filebox.share

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * "Enviar com Nubloid": Windows sends to the PC, Android saves into Nubloid Files. Dismissing
 * counts as Cancelar.
 */
@Composable
internal fun ShareDecisionDialog(
    onWindows: () -> Unit,
    onFiles: () -> Unit,
    onCancel: () -> Unit,
) {
    // Both choices sit in one Row in the confirm slot, while Cancelar takes the dismiss slot, so
    // an outside tap and Cancelar both reach onCancel.
    AlertDialog(
        onDismissRequest = onCancel,
        title = ComposableSingletonsShareDecisionDialog.titleText,
        confirmButton = {
            Row {
                TextButton(onClick = onWindows, content = ComposableSingletonsShareDecisionDialog.windowsLabel)
                TextButton(onClick = onFiles, content = ComposableSingletonsShareDecisionDialog.androidLabel)
            }
        },
        dismissButton = {
            TextButton(onClick = onCancel, content = ComposableSingletonsShareDecisionDialog.cancelLabel)
        },
    )
}
