/*
 * A dimmed full-screen scrim holds a centered card with two tutorial buttons and a Continuar
 * button. Two remembered flags decide whether each tutorial dialog is composed, and each dialog's
 * onDismiss clears only its own flag. onContinue is passed through untouched, so the overlay stays
 * visible until the caller stops composing it. The card's colors come partly from the enclosing
 * MaterialTheme and partly from fixed NubloidBrand values, and all button labels are the shared
 * lambdas from this package.
 */
package com.prinenex.nubloid.plus.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

/**
 * Boas-vindas do primeiro uso, por cima da tela do Agent: abre os tutoriais de transferência e de
 * espelhamento; "Continuar" chama [onContinue] (quem chama guarda que já foi visto).
 */
@Composable
fun OnboardingWizardOverlay(onContinue: () -> Unit) {
    // These flags live in remember, so they survive recomposition but reset to false if the
    // overlay leaves composition and returns. Nothing stops both from being true, in which case
    // both dialogs are composed.
    var showTransferTutorial by remember { mutableStateOf(false) }
    var showMirrorTutorial by remember { mutableStateOf(false) }

    // The scrim takes the taps, so the screen below cannot be used while the overlay is shown.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .pointerInput(Unit) { detectTapGestures { } }
            .padding(24.dp),
        contentAlignment = Alignment.Center
    ) {
        // The container color is read from the current MaterialTheme, so the card follows whatever
        // color scheme the caller applies. The tonal and green buttons, by contrast, always use
        // NubloidBrand colors.
        ElevatedCard(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            // spacedBy(12.dp) puts the gap only between children, not before the first one or
            // after the last.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Row supplies the RowScope receiver that onboardingBrandTitle is typed to need.
                Row(verticalAlignment = Alignment.CenterVertically, content = onboardingBrandTitle)

                // The click only sets the flag, and the dialog appears at the end of this function
                // on the next recomposition. heightIn gives a 46dp minimum, so a longer label can
                // make the button taller.
                FilledTonalButton(
                    onClick = { showTransferTutorial = true },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 46.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.filledTonalButtonColors(
                        containerColor = NubloidBrand.blueTonal,
                        contentColor = MaterialTheme.colorScheme.onSurface
                    ),
                    content = transferTutorialLabel
                )

                // This button's styling matches the transfer button exactly, so a styling change
                // has to be made in both places.
                FilledTonalButton(
                    onClick = { showMirrorTutorial = true },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 46.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.filledTonalButtonColors(
                        containerColor = NubloidBrand.blueTonal,
                        contentColor = MaterialTheme.colorScheme.onSurface
                    ),
                    content = mirrorTutorialLabel
                )

                // Besides calling onContinue, tapping here changes no local state, so any open
                // tutorial flag stays as it was.
                Button(
                    onClick = onContinue,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 46.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = NubloidBrand.green,
                        contentColor = NubloidBrand.darkOnGreen
                    ),
                    content = continueLabel
                )
            }
        }
    }

    // Each dialog is composed after the Box. Resetting the flag on dismiss lets the card's button
    // open the dialog again.
    if (showTransferTutorial) TransferTutorialDialog(onDismiss = { showTransferTutorial = false })
    // This flag is independent of showTransferTutorial, so closing one tutorial leaves the other's
    // state alone.
    if (showMirrorTutorial) MirrorTutorialDialog(onDismiss = { showMirrorTutorial = false })
}
