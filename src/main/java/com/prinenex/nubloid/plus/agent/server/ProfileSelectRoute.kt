/*
 * Selects a default profile by its id path parameter, records the choice through the session
 * store, and replies with the updated session.
 */
package com.prinenex.nubloid.plus.agent.server

import com.prinenex.nubloid.plus.core.profile.DefaultProfiles
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

suspend fun AgentServer.profileSelectRoute(context: PipelineContext<Unit, ApplicationCall>) {
    // Returns without responding here whenever ensureAuthorizedIfSessionActive returns false.
    if (!ensureAuthorizedIfSessionActive(context.call)) return
    val id = context.call.parameters["id"]
    // A missing id and an id that DefaultProfiles does not know both give 400 Bad Request, before
    // any state changes.
    if (id == null) {
        context.call.respond(HttpStatusCode.BadRequest)
        return
    }
    if (!DefaultProfiles.exists(id)) {
        context.call.respond(HttpStatusCode.BadRequest)
        return
    }
    val updated = sessionStore.setSelectedProfileId(id)
    // The store's result also goes into session, so sessionRoute reports the new selection.
    session.set(updated)
    context.call.respond(updated)
}
