/*
 * Serves the agent's runtime state to callers that pass the session authorization check. It
 * gathers flags and timestamps from AgentRuntime, the selected profile from the server session,
 * and the latest telemetry. Before anything is read, the request refreshes the master's last-seen
 * time if the master is connected, so the response already carries that refreshed value.
 */
package com.prinenex.nubloid.plus.agent.server

import android.os.SystemClock
import com.prinenex.nubloid.plus.agent.runtime.AgentRuntime
import com.prinenex.nubloid.plus.agent.telemetry.TelemetryRuntime
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import java.time.Instant

public suspend fun PipelineContext<Unit, ApplicationCall>.agentStateRoute(server: AgentServer) {
  // Returns without responding from this function when the check fails.
  if (!server.ensureAuthorizedIfSessionActive(context)) return

  // Elapsed time since boot, not wall-clock time, so masterLastSeenMs is not comparable with the
  // ts string.
  val nowMs = SystemClock.elapsedRealtime()

  // Heartbeat: while the master is connected, any authorized call refreshes its last-seen time.
  if (AgentRuntime.masterConnected.get()) {
    AgentRuntime.masterLastSeenMs.set(nowMs)
  }

  // Read once so the null check and every copied field use the same snapshot; with no snapshot,
  // telemetry is null.
  val telemetrySnapshot = TelemetryRuntime.snapshot
  val telemetry =
    telemetrySnapshot?.let {
      AgentServer.TelemetryInlineDto(
        windowSec = it.windowSec,
        cpuTotalPctAvg = it.cpuTotalPctAvg,
        cpuProcPctAvg = it.cpuProcPctAvg,
        pssMb = it.pssMb,
        ramAvailMb = it.ramAvailMb,
        ramTotalMb = it.ramTotalMb,
        ramUsedPctAvg = it.ramUsedPctAvg,
        batteryTempC = it.batteryTempC,
        batteryLevelPct = it.batteryLevelPct,
        thermalStatus = it.thermalStatus,
      )
    }

  call.respond(
    AgentServer.AgentStateDto(
      agentRunning = AgentRuntime.isRunning.get(),
      selectedProfileId = server.session.get().selectedProfileId,
      masterConnected = AgentRuntime.masterConnected.get(),
      masterLastSeenMs = AgentRuntime.masterLastSeenMs.get(),
      stopRequested = AgentRuntime.stopRequested.get(),
      stopRequestedAtMs = AgentRuntime.stopRequestedAtMs.get(),
      userPresentSeq = AgentRuntime.userPresentSeq.get(),
      userPresentAtMs = AgentRuntime.userPresentAtMs.get(),
      telemetry = telemetry,
      ts = Instant.now().toString(),
    ),
  )
}
