/*
 * Derives key material with HKDF over HMAC-SHA256. extract keys the MAC with the salt and hashes
 * ikm into a pseudorandom key. expand then chains blocks T(i) = HMAC(prk, T(i-1) | info | i) until
 * len bytes are filled.
 */
package com.prinenex.nubloid.plus.transfer.wifi

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object HkdfSha256 {
    fun deriveKey32(ikm: ByteArray, salt: ByteArray, info: ByteArray): ByteArray {
        val prk = extract(salt = salt, ikm = ikm)
        return expand(prk = prk, info = info, len = 32)
    }

    private fun extract(salt: ByteArray, ikm: ByteArray): ByteArray {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(salt, "HmacSHA256"))
        return mac.doFinal(ikm)
    }

    private fun expand(prk: ByteArray, info: ByteArray, len: Int): ByteArray {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(prk, "HmacSHA256"))
        val out = ByteArray(len)

        var t = ByteArray(0)
        var offset = 0
        // The counter is a single byte starting at 1. A 32-byte request needs exactly one 32-byte
        // block.
        var blockIndex: Byte = 1

        while (offset < len) {
            mac.reset()
            mac.update(t)
            mac.update(info)
            mac.update(blockIndex)
            t = mac.doFinal()

            // The final block is cut to the bytes still missing.
            val toCopy = minOf(t.size, len - offset)
            System.arraycopy(t, 0, out, offset, toCopy)
            offset += toCopy
            blockIndex++
        }

        return out
    }
}
