/*
 * Defines four fixed video profiles in two groups, default and Wi-Fi, and checks whether an id
 * names any of them.
 */
package com.prinenex.nubloid.plus.core.profile

object DefaultProfiles {

    // ── Perfis padrão ──────────────────────────────────────────────────────
    val LOW  = VideoProfile("low",  "Qualidade Baixa",  1080, 1920, 20, 30, VideoCodec.H264)
    val HIGH = VideoProfile("high", "Qualidade Alta",   1080, 1920, 16, 60, VideoCodec.H265)
    val ALL  = listOf(LOW, HIGH)

    // ── Perfis Wi-Fi ───────────────────────────────────────────────────────
    val WIFI_LOW  = VideoProfile("wifi-low",  "Qualidade Baixa (Wi-Fi)",  1080, 1920, 4, 30, VideoCodec.H265)
    val WIFI_HIGH = VideoProfile("wifi-high", "Qualidade Alta (Wi-Fi)",   1080, 1920, 6, 30, VideoCodec.H265)
    val WIFI_ALL  = listOf(WIFI_LOW, WIFI_HIGH)

    /**
     * Builds the combined list on every call, so an id from either group counts as existing.
     */
    fun exists(id: String) = (ALL + WIFI_ALL).any { it.id == id }
}
