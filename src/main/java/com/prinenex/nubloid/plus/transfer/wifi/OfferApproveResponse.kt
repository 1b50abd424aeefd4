/*
 * Serializable approval reply giving offerId, auth and an expiry in UTC milliseconds; when proto
 * is missing on decode, it takes the default "gcm-chunk-1".
 */
package com.prinenex.nubloid.plus.transfer.wifi

import kotlinx.serialization.Serializable

@Serializable
data class OfferApproveResponse(
    val ok: Boolean,
    val offerId: String,
    val auth: String,
    val proto: String = "gcm-chunk-1",
    val expiresAtUtcMs: Long
)
