/*
 * Serializable approval request: a token plus clientPubKeyB64, with clientName and clientId
 * optional and null when not given.
 */
package com.prinenex.nubloid.plus.transfer.wifi

import kotlinx.serialization.Serializable

@Serializable
data class OfferApproveRequest(
    val token: String,
    val clientPubKeyB64: String,
    val clientName: String? = null,
    val clientId: String? = null
)
