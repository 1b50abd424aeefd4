/*
 * Shows the inbox screen in pick mode under a dark brand color scheme, then passes any chosen URIs
 * on to TransferShareActivity and closes. onCreate builds the Compose tree, and both pick
 * callbacks end in finish(), so the picker never stays open after the user closes it or sends
 * files. onResume checks the token overlay again each time the activity comes back to the
 * foreground.
 */
package com.prinenex.nubloid.plus.filebox.provider.inbox.ui

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import com.prinenex.nubloid.plus.filebox.inbox.ui.InboxMode
import com.prinenex.nubloid.plus.filebox.inbox.ui.InboxPickConfig
import com.prinenex.nubloid.plus.filebox.inbox.ui.InboxScreen
import com.prinenex.nubloid.plus.transfer.share.TransferShareActivity
import com.prinenex.nubloid.plus.transfer.wifi.ui.TransferTokenOverlay
import com.prinenex.nubloid.plus.ui.theme.NubloidBrand
import com.prinenex.nubloid.plus.ui.theme.NubloidPlusTheme

/**
 * Entrada **picker** do Nubloid Files. Aplica o tema Nubloid e mostra o [InboxScreen] em modo PICK.
 * Os URIs escolhidos são reencaminhados para a [TransferShareActivity] e o picker faz `finish()`.
 */
class NubloidFilesPickerActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            NubloidPlusTheme {
                // The inner MaterialTheme replaces only the color scheme with the dark brand
                // palette. It passes the shapes and typography already set by NubloidPlusTheme
                // through unchanged.
                MaterialTheme(
                    colorScheme = NubloidBrand.darkColorScheme,
                    shapes = MaterialTheme.shapes,
                    typography = MaterialTheme.typography,
                ) {
                    InboxScreen(
                        mode = InboxMode.PICK,
                        pickConfig = InboxPickConfig(
                            onClose = { finish() },
                            onSendUris = { uris ->
                                forwardUrisToTransferShare(uris)
                                finish()
                            },
                        ),
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Mostra o overlay de token, se aplicável.
        TransferTokenOverlay.maybeShow(this)
    }

    /**
     * Reencaminha os URIs escolhidos para a [TransferShareActivity] (ACTION_SEND_MULTIPLE),
     * concedendo permissão de leitura através do ClipData.
     */
    private fun forwardUrisToTransferShare(uris: List<Uri>) {
        // An empty selection starts nothing, though the callback still calls finish(). This return
        // also keeps uris.first() below from running on an empty list.
        if (uris.isEmpty()) return
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            setClass(this@NubloidFilesPickerActivity, TransferShareActivity::class.java)
            // A wildcard type is used because the selection may mix files of any kind.
            type = "*/*"
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
            // The read grant flag covers URIs held in ClipData, so every URI in EXTRA_STREAM is
            // mirrored here. The first URI creates the clip and each later one is added as an
            // item; three URIs give one newUri item plus two addItem calls.
            clipData = ClipData.newUri(
                contentResolver,
                "NubloidSend",
                uris.first()
            ).also { clip ->
                uris.drop(1).forEach { uri ->
                    clip.addItem(ClipData.Item(uri))
                }
            }
        }
        startActivity(intent)
    }
}
