/*
 * Describes one outbox item for kotlinx serialization; mime defaults to null when the value is
 * absent, and every other field is required.
 */
package com.prinenex.nubloid.plus.transfer.agent

import kotlinx.serialization.Serializable

@Serializable
data class TransferOutboxItemDto(
    val id: String,
    val displayName: String,
    val safeFileName: String,
    val category: String,
    val mime: String? = null,
    val sizeBytes: Long,
    val sha256Hex: String,
    val createdAtUtcMs: Long
)
