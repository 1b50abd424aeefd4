/*
 * Serializable transfer offer: sender device, creation and expiry times, server public key and
 * offered files.
 */
package com.prinenex.nubloid.plus.transfer.wifi

import kotlinx.serialization.Serializable

@Serializable
data class OfferPublicDto(
    val offerId: String,
    val deviceId: String,
    val deviceName: String,
    val createdAtUtcMs: Long,
    val expiresAtUtcMs: Long,
    val serverPubKeyB64: String,
    val files: List<OfferFileDto>
)
