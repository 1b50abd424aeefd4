/*
 * Plain, non-serializable result of creating an offer, holding its offerId, token and a
 * time-to-live in seconds.
 */
package com.prinenex.nubloid.plus.transfer.wifi

data class OfferCreateResult(
    val offerId: String,
    val token: String,
    val ttlSec: Long
)
