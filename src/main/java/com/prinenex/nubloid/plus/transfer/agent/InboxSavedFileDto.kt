/*
 * Describes one saved file as a serializable record, listed in each upload response's saved
 * entries.
 */
package com.prinenex.nubloid.plus.transfer.agent

import kotlinx.serialization.Serializable

@Serializable
internal data class InboxSavedFileDto(
    val displayName: String,
    val category: String,
    val sizeBytes: Long,
    val sha256Hex: String,
)
