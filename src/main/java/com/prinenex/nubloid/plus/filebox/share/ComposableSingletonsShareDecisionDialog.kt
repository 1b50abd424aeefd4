/*
 * Holds the fixed texts of the share decision dialog as composable lambdas stored once in an
 * object, so each use gets the same instances. The title is set in semibold, and the three labels
 * take a RowScope receiver, as button content slots do.
 */
package com.prinenex.nubloid.plus.filebox.share

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

object ComposableSingletonsShareDecisionDialog {
    internal val titleText: @Composable () -> Unit = {
        Text(
            text = "Enviar com Nubloid",
            fontWeight = FontWeight.SemiBold
        )
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text("Cancelar")
    }

    internal val windowsLabel: @Composable RowScope.() -> Unit = {
        Text("Windows")
    }

    internal val androidLabel: @Composable RowScope.() -> Unit = {
        Text("Android")
    }
}
