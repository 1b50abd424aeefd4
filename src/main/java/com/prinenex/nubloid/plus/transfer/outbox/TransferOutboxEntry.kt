/*
 * Holds one outbox item: its id, parsed metadata, payload file and metadata file.
 */
package com.prinenex.nubloid.plus.transfer.outbox

import java.io.File

data class TransferOutboxEntry(
    val id: String,
    val meta: TransferOutboxMeta,
    val payloadFile: File,
    val metaFile: File
)
