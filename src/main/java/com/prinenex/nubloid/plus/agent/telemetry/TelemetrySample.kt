package com.prinenex.nubloid.plus.agent.telemetry

/**
 * Uma leitura do TelemetryCollector. Null onde a fonte não respondeu.
 */
data class TelemetrySample(
    val ts: Long,
    val cpuTotalPct: Double?,
    val cpuAgentPct: Double?,
    val ramAgentMb: Double?,
    val ramDeviceAvailMb: Int?,
    val ramDeviceTotalMb: Int?,
    val ramDeviceUsedPct: Double?,
    val tempC: Double?,
    val batteryPct: Int?,
    val thermalStatus: Int?,
)
