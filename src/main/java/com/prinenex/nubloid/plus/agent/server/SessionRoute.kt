/*
 * Replies with the current session value after passing the same authorization gate that profile
 * selection uses.
 */
package com.prinenex.nubloid.plus.agent.server

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

suspend fun AgentServer.sessionRoute(context: PipelineContext<Unit, ApplicationCall>) {
    if (!ensureAuthorizedIfSessionActive(context.call)) return
    context.call.respond(session.get())
}
