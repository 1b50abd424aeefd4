/*
 * Shows a full-screen card for the newest offer held by TransferWifiRuntime and keeps it current
 * by polling the runtime once a second. The offer and its progress live in Compose state, so each
 * poll recomposes the card. The activity closes itself when the runtime has no offer, when the
 * user minimizes or ends the offer, or when the user taps close. Its start and stop are reported
 * to TransferTokenOverlay, so that code knows whether the overlay is on screen and for which
 * offer.
 */
package com.prinenex.nubloid.plus.transfer.wifi.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.prinenex.nubloid.plus.transfer.wifi.OfferCreateResult
import com.prinenex.nubloid.plus.transfer.wifi.TransferWifiRuntime
import com.prinenex.nubloid.plus.ui.theme.NubloidBrand
import com.prinenex.nubloid.plus.ui.theme.NubloidPlusTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Overlay com o código e o OfferId da oferta atual (a mais recente do TransferWifiRuntime), o
 * tempo restante e, para ofertas com arquivos, o progresso.
 */
class TransferTokenOverlayActivity : ComponentActivity() {

    /**
     * Held as Compose state so that a refresh that replaces or clears the offer recomposes the
     * screen without rebuilding the content.
     */
    private var offer by mutableStateOf<OfferCreateResult?>(null)
    /**
     * Progress is read separately and may belong to another offer, which OverlayCard checks before
     * showing it.
     */
    private var progress by mutableStateOf<TransferWifiRuntime.OfferProgressSnapshot?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading the runtime before setContent means the first frame already has the offer, and a
        // missing offer finishes the activity right away.
        refresh()

        // Atualiza o tempo restante e o progresso a cada segundo enquanto a activity existe.
        lifecycleScope.launch {
            // The loop runs in lifecycleScope, so it is cancelled when the activity is destroyed;
            // it keeps polling while the activity is stopped but not yet destroyed.
            while (true) {
                delay(1000)
                refresh()
            }
        }

        setContent {
            NubloidPlusTheme {
                // The brand dark color scheme replaces the theme's colors, while typography and
                // shapes are kept from NubloidPlusTheme.
                MaterialTheme(
                    colorScheme = NubloidBrand.darkColorScheme,
                    typography = MaterialTheme.typography,
                    shapes = MaterialTheme.shapes
                ) {
                    Surface(
                        modifier = Modifier.fillMaxSize(),
                        color = MaterialTheme.colorScheme.background
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            // With no offer the box stays empty, which lasts only until finish
                            // takes effect.
                            offer?.let { OverlayCard(it) }
                        }
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The offer id sent is the one read in onCreate or in a later refresh; if the offer
        // changes while the overlay stays visible, the change is not reported again.
        TransferTokenOverlay.notifyOverlayVisible(true, offer?.offerId)
    }

    override fun onStop() {
        // Reported before super.onStop and with no offer id, so TransferTokenOverlay sees the
        // overlay as gone.
        TransferTokenOverlay.notifyOverlayVisible(false, null)
        super.onStop()
    }

    /**
     * Without an offer there is nothing to show, so the overlay closes.
     */
    private fun refresh() {
        // Only the latest offer is read, so a newer offer in the runtime replaces the shown one on
        // the next tick.
        offer = TransferWifiRuntime.getLatestOffer()
        progress = TransferWifiRuntime.getLatestProgress()
        if (offer == null) finish()
    }

    @Composable
    private fun OverlayCard(o: OfferCreateResult) {
        Card(modifier = Modifier.fillMaxWidth().padding(24.dp)) {
            Column(
                modifier = Modifier.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text("Código Nubloid", fontWeight = FontWeight.SemiBold)
                Text(formatTokenForHumans(o.token), fontSize = 36.sp, fontWeight = FontWeight.Bold)
                Text("OfferId: ${o.offerId}", style = MaterialTheme.typography.bodySmall)
                Text("Válido por ${o.ttlSec}s", style = MaterialTheme.typography.bodySmall)

                // Only an offer with files has progress to show; receive offers have total 0.
                val p = progress
                // The offerId match keeps an earlier offer's progress off this card, and requiring
                // totalFiles above zero avoids showing 0/0.
                if (p != null && p.offerId == o.offerId && p.totalFiles > 0) {
                    Text("Progresso: ${p.percent}% (${p.doneFiles}/${p.totalFiles})")
                    LinearProgressIndicator(
                        progress = { p.percent / 100f },
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                // Weighted buttons share the row width, so every label fits on small screens.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(
                        onClick = { copyToClipboard("Token", o.token, "Token copiado.") },
                        modifier = Modifier.weight(1f),
                        content = copyTokenLabel
                    )
                    OutlinedButton(
                        onClick = { copyToClipboard("OfferId", o.offerId, "OfferId copiado.") },
                        modifier = Modifier.weight(1f),
                        content = copyOfferIdLabel
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    TextButton(
                        onClick = {
                            // Stays hidden until a new offer is created.
                            TransferTokenOverlay.setMinimized(this@TransferTokenOverlayActivity, o.offerId)
                            finish()
                        },
                        modifier = Modifier.weight(1f),
                        content = minimizeLabel
                    )
                    // Ending cancels the offer in the runtime before closing. The close button
                    // below only finishes, which leaves the offer active and the overlay not
                    // minimized.
                    TextButton(
                        onClick = {
                            TransferWifiRuntime.cancelOffer(o.offerId)
                            finish()
                        },
                        modifier = Modifier.weight(1f),
                        content = endOfferLabel
                    )
                    TextButton(onClick = { finish() }, modifier = Modifier.weight(1f), content = closeLabel)
                }
            }
        }
    }

    private fun copyToClipboard(label: String, text: String, message: String) {
        // The not-null assertion throws if the clipboard service is unavailable; the Toast then
        // confirms the copy to the user.
        val cm = getSystemService(ClipboardManager::class.java)!!
        cm.setPrimaryClip(ClipData.newPlainText(label, text))
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Same grouping as TransferShareActivity: "123456" becomes "123 - 456"; any other token is
     * shown trimmed.
     */
    private fun formatTokenForHumans(token: String): String {
        val t = token.trim()
        // Any non-digit, or a length other than six, leaves the token only trimmed, so "12a456"
        // stays "12a456".
        return if (t.length == 6 && t.all { it.isDigit() }) {
            "${t.substring(0, 3)} - ${t.substring(3, 6)}"
        } else {
            t
        }
    }
}
