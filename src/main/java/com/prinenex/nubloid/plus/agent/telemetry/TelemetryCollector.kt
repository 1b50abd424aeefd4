/*
 * Gathers one telemetry sample per call: device-wide CPU load, this process's CPU share and
 * memory, device memory, battery level and temperature, and thermal status. CPU figures come from
 * tick counters in /proc, so the class keeps the previous snapshots in fields, and each collect()
 * compares the new reading with the one from the call before. On a first call, or when no delta
 * can be formed, device CPU falls back to two reads 200 ms apart. Process CPU falls back to CPU
 * time over elapsed time. Every unavailable metric becomes null rather than an error.
 */
package com.prinenex.nubloid.plus.agent.telemetry

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.PowerManager
import android.os.Process
import android.os.SystemClock
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlin.math.max
import kotlin.math.min

/**
 * Coletor de telemetria.
 * Mantém estado de snapshots entre chamadas para calcular deltas de CPU.
 *
 * Fontes por métrica:
 *   - CPU total (%)   → /proc/stat delta (Linux/Android, ambiente-wide).
 *   - CPU agent nubloid (%) → /proc/self/stat delta (+ totalCpu do /proc/stat).
 *   - RAM agent (MB)  → PSS (KB) via ActivityManager.getProcessMemoryInfo().
 *   - RAM device livre/total (MB, usedPct) → ActivityManager.MemoryInfo.
 *   - Temp (°C)       → ACTION_BATTERY_CHANGED sticky intent.
 *   - Bateria (%)     → BATTERY_CHANGED level/scale.
 *   - Thermal status  → PowerManager.getCurrentThermalStatus() (Android 10+).
 */
class TelemetryCollector(private val context: Context) {

    /**
     * Replaced whenever /proc/stat is readable, so the next delta spans the time between two
     * calls.
     */
    private var lastCpu: CpuSnapshot? = null
    /**
     * Holds this process's utime/stime together with the device tick sum taken at the same moment.
     */
    private var lastProc: ProcSnapshot? = null

    // Fallback para CPU do processo via wall-clock vs. Process.getElapsedCpuTime()
    private var lastWallMs: Long? = null
    private var lastProcCpuMs: Long? = null

    /**
     * Each call advances the stored snapshots, so the interval a CPU percentage covers is the time
     * since the last call. The first call may block about 200 ms in the sampled fallback, and its
     * process CPU value is null.
     */
    fun collect(): TelemetrySample {
        val tsMs = System.currentTimeMillis()

        val battery = readBattery(context)
        val thermalStatus = readThermalStatus(context)

        // CPU do Android/Linux: primário via delta do /proc/stat; sem delta, amostra de 200 ms
        val curCpu = readCpu()
        // On the first call the inner let yields null but still stores cur as the baseline, so the
        // elvis falls through to the 200 ms sample. A zero tick delta also falls back to sampling.
        val cpuTotalPct = curCpu?.let { cur -> lastCpu?.let { prev -> pctFrom(prev, cur) }.also { lastCpu = cur } }
            ?: cpuTotalPctSampled()

        // CPU do processo: /proc/self/stat com fallback wall-clock
        val curProc = readProc()
        // The first call stores the baseline and uses the fallback, which returns null on its own
        // first run. The fallback's baseline is refreshed only when this path falls through.
        val cpuProcPct = curProc?.let { cur -> lastProc?.let { prev -> procPctFrom(prev, cur) }.also { lastProc = cur } }
            ?: procPctFallback()

        // PSS is in KB, so 153600 KB becomes 150.0 MB.
        val ramAgentMb = readPssKb(context)?.let { it / 1024.0 }
        val ramDevice = readDeviceRam(context)

        return TelemetrySample(
            ts = tsMs,
            cpuTotalPct = cpuTotalPct,
            cpuAgentPct = cpuProcPct,
            ramAgentMb = ramAgentMb,
            ramDeviceAvailMb = ramDevice.availMb,
            ramDeviceTotalMb = ramDevice.totalMb,
            ramDeviceUsedPct = ramDevice.usedPct,
            tempC = battery.tempC,
            batteryPct = battery.levelPct,
            thermalStatus = thermalStatus,
        )
    }

    // ---- Bateria --------------------------------------------------------

    private fun readBattery(ctx: Context): BatteryInfo {
        // A null receiver registers nothing and just returns the last sticky battery broadcast.
        // When there is none, both battery fields are null.
        val intent = ctx.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?: return BatteryInfo(null, null)

        // The extra is in tenths of a degree, so 315 becomes 31.5 °C. The -1 default, or any
        // negative reading, yields null.
        val tempTenths = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)
        val tempC = if (tempTenths >= 0) tempTenths / 10.0 else null

        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // Level 45 with scale 50 gives 90; the fraction is truncated by toInt.
        val batteryPct = if (level >= 0 && scale > 0) {
            (level * 100.0 / scale).toInt()
        } else null

        return BatteryInfo(tempC = tempC, levelPct = batteryPct)
    }

    // ---- Thermal status -------------------------------------------------

    private fun readThermalStatus(ctx: Context): Int? {
        val pm = ctx.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return null
        return pm.currentThermalStatus  // 0=NONE .. 6=SHUTDOWN
    }

    // ---- RAM do device --------------------------------------------------

    private data class DeviceRam(val availMb: Int?, val totalMb: Int?, val usedPct: Double?)

    /**
     * Sizes are whole MB of 1,048,576 bytes, truncated. For example, 4 GiB total with 1 GiB
     * available gives 4096, 1024 and usedPct 75.0.
     */
    private fun readDeviceRam(ctx: Context): DeviceRam {
        val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return DeviceRam(null, null, null)

        val memInfo = ActivityManager.MemoryInfo()
        am.getMemoryInfo(memInfo)

        val totalMb = if (memInfo.totalMem > 0L) (memInfo.totalMem / 1_048_576L).toInt() else null
        /**
         * An availMem of zero gives a null availMb yet a usedPct of 100, since the check below
         * accepts zero.
         */
        val availMb = if (memInfo.availMem > 0L) (memInfo.availMem / 1_048_576L).toInt() else null
        val usedPct = if (memInfo.totalMem > 0L && memInfo.availMem >= 0L) {
            clampPct((1.0 - memInfo.availMem.toDouble() / memInfo.totalMem) * 100.0)
        } else null

        return DeviceRam(availMb = availMb, totalMb = totalMb, usedPct = usedPct)
    }

    // ---- RAM do processo (PSS) -----------------------------------------

    private fun readPssKb(ctx: Context): Int? {
        // Uses ActivityManager PSS for this pid, and falls back to Debug.getPss() only when that
        // result is missing, empty or not positive. Both values are in KB.
        val pid = Process.myPid()
        val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        if (am != null) {
            val arr = am.getProcessMemoryInfo(intArrayOf(pid))
            if (!arr.isNullOrEmpty()) {
                val pssKb = arr[0].totalPss
                if (pssKb > 0) return pssKb // em KB
            }
        }
        val pss = android.os.Debug.getPss()
        return if (pss <= 0L) null else pss.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    }

    // ---- /proc/stat CPU total -------------------------------------------

    private data class CpuSnapshot(val idle: Long, val total: Long)

    /**
     * Parses only the first, aggregate "cpu" line of /proc/stat. Any read or parse failure gives
     * null.
     */
    private fun readCpu(): CpuSnapshot? {
        return try {
            BufferedReader(InputStreamReader(FileInputStream(File("/proc/stat")), Charsets.UTF_8), 8192).use { br ->
                val l = br.lineSequence().firstOrNull() ?: return null
                val parts = l.trim().split(Regex("\\s+"))
                // The label and four counters through idle are required; missing later columns
                // count as zero.
                if (parts.size < 5 || parts[0].trimEnd(':') != "cpu") return null

                val user    = parts.getOrNull(1)?.toLongOrNull() ?: 0L
                val nice    = parts.getOrNull(2)?.toLongOrNull() ?: 0L
                val system  = parts.getOrNull(3)?.toLongOrNull() ?: 0L
                val idle    = parts.getOrNull(4)?.toLongOrNull() ?: 0L
                val iowait  = parts.getOrNull(5)?.toLongOrNull() ?: 0L
                val irq     = parts.getOrNull(6)?.toLongOrNull() ?: 0L
                val softirq = parts.getOrNull(7)?.toLongOrNull() ?: 0L
                val steal   = parts.getOrNull(8)?.toLongOrNull() ?: 0L

                // iowait counts as idle, so waiting on I/O does not show as load. Columns after
                // steal are not summed.
                val idleAll = idle + iowait
                val total = user + nice + system + idle + iowait + irq + softirq + steal
                if (total <= 0L) null else CpuSnapshot(idleAll, total)
            }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * 1000 total and 600 idle ticks between snapshots give 40.0%. A non-positive total delta, such
     * as two reads within one tick, gives null.
     */
    private fun pctFrom(prev: CpuSnapshot, cur: CpuSnapshot): Double? {
        val deltaTotal = (cur.total - prev.total).toDouble()
        val deltaIdle  = (cur.idle  - prev.idle).toDouble()
        if (deltaTotal <= 0) return null
        return clampPct(((deltaTotal - deltaIdle) / deltaTotal) * 100.0)
    }

    /**
     * Blocks the calling thread for 200 ms and leaves lastCpu untouched.
     */
    private fun cpuTotalPctSampled(): Double? {
        return try {
            val first = readCpu() ?: return null
            Thread.sleep(200)
            val second = readCpu() ?: return null
            pctFrom(first, second)
        } catch (_: Throwable) {
            null
        }
    }

    // ---- /proc/self/stat CPU do processo --------------------------------

    private data class ProcSnapshot(val utime: Long, val stime: Long, val totalCpu: Long)

    private fun readProc(): ProcSnapshot? {
        return try {
            val statLine = File("/proc/self/stat").readText()
            // The command name in parentheses may contain spaces or ')', so parsing starts after
            // the last ')'. Adding 2 also skips the following space, making index 0 the state
            // field.
            val idx = statLine.lastIndexOf(')')
            if (idx < 0) return null

            val fields = statLine.substring(idx + 2).trim().split(Regex("\\s+"))
            if (fields.size < 13) return null
            // Indexes 11 and 12 are then utime and stime, the 14th and 15th fields of the line, in
            // clock ticks.
            val utime = fields.getOrNull(11)?.toLongOrNull() ?: return null
            val stime = fields.getOrNull(12)?.toLongOrNull() ?: return null

            val totalCpu = BufferedReader(InputStreamReader(FileInputStream(File("/proc/stat")), Charsets.UTF_8), 8192).use { br ->
                val s = br.lineSequence().firstOrNull() ?: return null
                // Unlike readCpu, this sums every numeric column of the aggregate line. The return
                // null exits readProc itself, since use is inline.
                s.trim().split(Regex("\\s+")).drop(1).mapNotNull { it.toLongOrNull() }.sum()
            }
            ProcSnapshot(utime, stime, totalCpu)
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Process ticks are divided by ticks summed over all cores: 50 of 1000 gives 5.0%. One fully
     * busy thread on four cores reads near 25%.
     */
    private fun procPctFrom(prev: ProcSnapshot, cur: ProcSnapshot): Double? {
        val deltaProc  = (cur.utime + cur.stime - (prev.utime + prev.stime)).toDouble()
        val deltaTotal = (cur.totalCpu - prev.totalCpu).toDouble()
        if (deltaTotal <= 0) return null
        return clampPct(deltaProc / deltaTotal * 100.0)
    }

    /**
     * Fallback de CPU do processo quando não há delta via /proc.
     * Estima o CPU do processo dividindo o tempo de CPU gasto pelo wall-clock decorrido
     * vezes o número de núcleos disponíveis (fração da capacidade total = 0–100%).
     * Retorna null na primeira chamada.
     */
    private fun procPctFallback(): Double? {
        return try {
            // New readings are stored before the null checks, so the first run only records a
            // baseline.
            val nowMs     = SystemClock.elapsedRealtime()
            val cpuNowMs  = Process.getElapsedCpuTime()
            val prevMs    = lastWallMs
            val prevCpuMs = lastProcCpuMs
            lastWallMs    = nowMs
            lastProcCpuMs = cpuNowMs

            if (prevMs == null || prevCpuMs == null) return null
            val deltaWall = (nowMs - prevMs).toDouble()
            val deltaCpu  = (cpuNowMs - prevCpuMs).toDouble()
            if (deltaWall <= 0) return null

            // For example, 400 ms of CPU over 1000 ms of wall time on 4 cores gives 10.0%, on the
            // same all-core scale as procPctFrom.
            val cores = Runtime.getRuntime().availableProcessors().coerceAtLeast(1)
            clampPct(deltaCpu / (deltaWall * cores) * 100.0)
        } catch (_: Throwable) {
            null
        }
    }

    // ---- Helpers --------------------------------------------------------

    private fun clampPct(v: Double): Double = min(100.0, max(0.0, v))

    /**
     * Either field is null when the sticky intent or its extra is unavailable.
     */
    private data class BatteryInfo(val tempC: Double?, val levelPct: Int?)
}
