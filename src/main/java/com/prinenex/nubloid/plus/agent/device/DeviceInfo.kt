package com.prinenex.nubloid.plus.agent.device

import kotlinx.serialization.Serializable

/**
 * O que o aparelho é (Build + tela), servido em GET /v1/device e em WsMessage.Device.
 */
@Serializable
data class DeviceInfo(
    val manufacturer: String,
    val model: String,
    val androidRelease: String,
    val sdkInt: Int,
    val widthPx: Int,
    val heightPx: Int,
    val densityDpi: Int,
)
