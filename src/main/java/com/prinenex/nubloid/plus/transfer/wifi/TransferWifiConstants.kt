/*
 * Shared Wi-Fi transfer values: the port advertised in offers, the UDP port discovery datagrams
 * target, a protocol label, header names and limits.
 */
package com.prinenex.nubloid.plus.transfer.wifi

object TransferWifiConstants {
    const val LanPort: Int = 27194
    const val LanHost: String = "0.0.0.0"
    const val UdpPort: Int = 27195

    const val ProtoGcmChunk1 = "gcm-chunk-1"

    // headers
    const val HAuth = "X-Nubloid-Auth"
    const val HCategory = "X-Nubloid-Category"
    const val HName = "X-Nubloid-Name"
    const val HProto = "X-Nubloid-Proto"
    const val HSha256 = "X-Nubloid-Sha256"
    const val HSize = "X-Nubloid-Size"

    /**
     * Ten minutes: 10 × 60 × 1000 = 600,000 ms.
     */
    const val OfferTtlMs = 10 * 60 * 1000L

    const val TokenDigits = 6
}
