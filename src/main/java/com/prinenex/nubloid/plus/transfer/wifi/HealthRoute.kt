/*
 * Answers health checks with an explicit 200 status and a fixed HealthDto body that reports ok,
 * the service name and version 1.
 */
package com.prinenex.nubloid.plus.transfer.wifi

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

internal suspend fun PipelineContext<Unit, ApplicationCall>.healthRoute() {
    call.response.status(HttpStatusCode.OK)
    call.respond(
        TransferWifiServer.HealthDto(
            ok = true,
            name = "nubloid-transfer",
            v = 1,
        ),
    )
}
