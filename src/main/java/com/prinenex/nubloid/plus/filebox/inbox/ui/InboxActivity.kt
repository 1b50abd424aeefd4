/*
 * Hosts the inbox screen in one of two modes, chosen by the launching intent's mode extra. In pick
 * mode, the screen's send callback passes the selected URIs to forwardUrisToTransferShare, which
 * starts TransferShareActivity with a multi-item send intent that carries read grants; the
 * activity then finishes. Closing the pick screen also finishes it. Any other mode shows the
 * screen with its default arguments.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import com.prinenex.nubloid.plus.transfer.share.TransferShareActivity
import com.prinenex.nubloid.plus.transfer.wifi.ui.TransferTokenOverlay
import com.prinenex.nubloid.plus.ui.theme.NubloidBrand
import com.prinenex.nubloid.plus.ui.theme.NubloidPlusTheme

/**
 * Standalone host for [InboxScreen]: manage mode by default, or pick mode where the chosen files
 * are forwarded to [TransferShareActivity].
 */
class InboxActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the exact pick value enables pick mode; a missing extra or a null intent falls back
        // to manage mode.
        val pickMode = intent?.getStringExtra(EXTRA_MODE) == MODE_PICK
        setContent {
            NubloidPlusTheme {
                // Applies the brand's dark color scheme while keeping the surrounding theme's
                // typography and shapes.
                MaterialTheme(
                    colorScheme = NubloidBrand.darkColorScheme,
                    typography = MaterialTheme.typography,
                    shapes = MaterialTheme.shapes,
                ) {
                    if (pickMode) {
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
                    } else {
                        InboxScreen()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on first creation, so the overlay check repeats each time
        // the activity returns to the foreground.
        TransferTokenOverlay.maybeShow(this)
    }

    private fun forwardUrisToTransferShare(uris: List<Uri>) {
        // An empty selection starts nothing, and this check also keeps uris.first() below from
        // throwing.
        if (uris.isEmpty()) return
        val sendIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            setClass(this@InboxActivity, TransferShareActivity::class.java)
            type = "*/*"
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
            // Set clipData so FLAG_GRANT_READ_URI_PERMISSION also applies to the forwarded content URIs.
            clipData = ClipData.newUri(contentResolver, "NubloidSend", uris.first()).apply {
                // The first URI seeds the clip and the rest are appended in order, so three URIs
                // give a three-item clip.
                uris.drop(1).forEach { addItem(ClipData.Item(it)) }
            }
        }
        startActivity(sendIntent)
    }

    companion object {
        /**
         * These are the intent extra key and its values that a caller uses to choose the mode.
         */
        const val EXTRA_MODE = "nubloid_inbox_mode"
        const val MODE_MANAGE = "manage"
        const val MODE_PICK = "pick"
    }
}
