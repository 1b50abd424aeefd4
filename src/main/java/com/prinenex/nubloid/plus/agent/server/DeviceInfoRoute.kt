/*
 * Responds with the device info provider's value and performs no authorization check, unlike the
 * state and telemetry routes.
 */
package com.prinenex.nubloid.plus.agent.server

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

public suspend fun PipelineContext<Unit, ApplicationCall>.deviceInfoRoute(server: AgentServer) {
  call.respond(server.deviceInfoProvider.get())
}
