/*
 * Answers with a fixed status of ok and the current instant as an ISO-8601 UTC string, and needs
 * no authorization.
 */
package com.prinenex.nubloid.plus.agent.server

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import java.time.Instant

public suspend fun PipelineContext<Unit, ApplicationCall>.healthRoute() {
  call.respond(
    AgentServer.HealthDto(
      status = "ok",
      ts = Instant.now().toString(),
    ),
  )
}
