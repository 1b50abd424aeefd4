package com.prinenex.nubloid.plus.filebox.inbox.ui

import android.net.Uri

/** Modo do [InboxScreen]: gerenciar os arquivos ou escolher arquivos para enviar. */
enum class InboxMode {
    MANAGE,
    PICK,
}

/**
 * Callbacks of PICK mode: onClose when the user leaves without choosing, onSendUris with the
 * content URIs of the chosen files.
 */
class InboxPickConfig(
    val onClose: () -> Unit,
    val onSendUris: (List<Uri>) -> Unit,
)
