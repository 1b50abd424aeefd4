/*
 * Responds to a Ktor request with the whole DefaultProfiles.ALL list, skipping the session
 * authorization check that the session routes make.
 */
package com.prinenex.nubloid.plus.agent.server

import com.prinenex.nubloid.plus.core.profile.DefaultProfiles
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

suspend fun PipelineContext<Unit, ApplicationCall>.allProfilesRoute() {
    call.respond(DefaultProfiles.ALL)
}
