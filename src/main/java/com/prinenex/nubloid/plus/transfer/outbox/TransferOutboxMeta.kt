package com.prinenex.nubloid.plus.transfer.outbox

import com.prinenex.nubloid.plus.transfer.model.TransferCategory
import kotlinx.serialization.Serializable

/**
 * Metadata for a single item stored in the transfer "outbox".
 */
@Serializable
public data class TransferOutboxMeta(
    val id: String,
    val displayName: String,
    val safeFileName: String,
    val category: TransferCategory,
    val mime: String? = null,
    val sizeBytes: Long,
    val sha256Hex: String,
    val createdAtUtcMs: Long,
)
