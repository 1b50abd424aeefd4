package com.prinenex.nubloid.plus.agent.telemetry

import android.content.Context
import android.util.Log
import kotlin.concurrent.thread
import kotlin.math.roundToInt

/**
 * Amostragem de telemetria enquanto o Agent roda: uma TelemetryCollector.collect() por segundo,
 * e `snapshot` com as médias das últimas WINDOW_SEC amostras (null antes da primeira e depois
 * de stop()).
 *
 * Campos *Avg e pssMb são médias da janela; RAM livre/total, bateria e thermal vêm da amostra
 * mais recente.
 */
object TelemetryRuntime {
    private const val TAG = "TelemetryRuntime"
    private const val WINDOW_SEC = 5

    data class Snapshot(
        val windowSec: Int,
        val cpuTotalPctAvg: Double?,
        val cpuProcPctAvg: Double?,
        val pssMb: Double?,
        val ramAvailMb: Int?,
        val ramTotalMb: Int?,
        val ramUsedPctAvg: Double?,
        val batteryTempC: Int?,
        val batteryLevelPct: Int?,
        val thermalStatus: Int?,
    )

    @Volatile
    var snapshot: Snapshot? = null
        private set

    @Volatile
    private var worker: Thread? = null

    @Synchronized
    fun start(context: Context) {
        if (worker != null) return
        val collector = TelemetryCollector(context.applicationContext)
        val w = thread(start = false, isDaemon = true, name = "AgentTelemetry") {
            val window = ArrayDeque<TelemetrySample>()
            while (worker === Thread.currentThread()) {
                try {
                    window.addLast(collector.collect())
                    while (window.size > WINDOW_SEC) window.removeFirst()
                    if (worker === Thread.currentThread()) snapshot = average(window)
                } catch (t: Throwable) {
                    Log.w(TAG, "collect failed", t)
                }
                try {
                    Thread.sleep(1000)
                } catch (_: InterruptedException) {
                    break
                }
            }
        }
        // Assigned before start, so the loop's check sees its own thread.
        worker = w
        w.start()
    }

    @Synchronized
    fun stop() {
        val w = worker ?: return
        worker = null
        w.interrupt()
        snapshot = null
    }

    private fun average(samples: List<TelemetrySample>): Snapshot {
        fun avg(pick: (TelemetrySample) -> Double?): Double? =
            samples.mapNotNull(pick).takeIf { it.isNotEmpty() }?.average()
        val last = samples.last()
        return Snapshot(
            windowSec = WINDOW_SEC,
            cpuTotalPctAvg = avg { it.cpuTotalPct },
            cpuProcPctAvg = avg { it.cpuAgentPct },
            pssMb = avg { it.ramAgentMb },
            ramAvailMb = last.ramDeviceAvailMb,
            ramTotalMb = last.ramDeviceTotalMb,
            ramUsedPctAvg = avg { it.ramDeviceUsedPct },
            batteryTempC = last.tempC?.roundToInt(),
            batteryLevelPct = last.batteryPct,
            thermalStatus = last.thermalStatus,
        )
    }
}
