/*
 * Responds to a Ktor request with DefaultProfiles.WIFI_ALL and, like the all-profiles route, makes
 * no session check.
 */
package com.prinenex.nubloid.plus.agent.server

import com.prinenex.nubloid.plus.core.profile.DefaultProfiles
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

suspend fun PipelineContext<Unit, ApplicationCall>.wifiProfilesRoute() {
    call.respond(DefaultProfiles.WIFI_ALL)
}
