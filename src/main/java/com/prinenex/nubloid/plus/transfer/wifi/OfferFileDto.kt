/*
 * Describes one offered file by id, name, category, optional MIME type, byte size and SHA-256 hex.
 */
package com.prinenex.nubloid.plus.transfer.wifi

import kotlinx.serialization.Serializable

/**
 * Because mime has a default, decoding accepts input without it and sets null.
 */
@Serializable
data class OfferFileDto(
    val id: String,
    val displayName: String,
    val category: String,
    /** MIME type; may be null. */
    val mime: String? = null,
    val sizeBytes: Long,
    val sha256Hex: String,
)
