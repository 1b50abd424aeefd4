/*
 * Returns the latest telemetry to authorized callers, flattened into a DTO whose metric fields are
 * null when no snapshot exists yet.
 */
package com.prinenex.nubloid.plus.agent.server

import com.prinenex.nubloid.plus.agent.telemetry.TelemetryRuntime
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import java.time.Instant

public suspend fun PipelineContext<Unit, ApplicationCall>.telemetryRoute(server: AgentServer) {
  if (!server.ensureAuthorizedIfSessionActive(context)) return

  // Read once so all fields come from one snapshot value.
  val snapshot = TelemetryRuntime.snapshot
  call.respond(
    AgentServer.TelemetryDto(
      windowSec = snapshot?.windowSec ?: 5,
      cpuTotalPctAvg = snapshot?.cpuTotalPctAvg,
      cpuProcPctAvg = snapshot?.cpuProcPctAvg,
      pssMb = snapshot?.pssMb,
      ramAvailMb = snapshot?.ramAvailMb,
      ramTotalMb = snapshot?.ramTotalMb,
      ramUsedPctAvg = snapshot?.ramUsedPctAvg,
      batteryTempC = snapshot?.batteryTempC,
      batteryLevelPct = snapshot?.batteryLevelPct,
      thermalStatus = snapshot?.thermalStatus,
      ts = Instant.now().toString(),
    ),
  )
}
