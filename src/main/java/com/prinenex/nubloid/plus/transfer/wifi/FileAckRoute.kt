/*
 * Serves the acknowledgement endpoint for a transfer. It reads offerId and id from the call
 * parameters and answers 400 if either is blank. It answers 401 when the server's authorize
 * rejects the X-Nubloid-Auth header, and otherwise calls server.ack before answering 200 "ok".
 */
package com.prinenex.nubloid.plus.transfer.wifi

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

internal class FileAckRoute(private val server: TransferWifiServer) {

    suspend fun handle(context: PipelineContext<Unit, ApplicationCall>) {
        val call = context.call
        val offerId = call.parameters["offerId"]?.trim().orEmpty()
        val id = call.parameters["id"]?.trim().orEmpty()
        // Values are trimmed first, so whitespace-only ones also count as missing.
        if (offerId.isEmpty() || id.isEmpty()) return respond(call, HttpStatusCode.BadRequest, "missing offerId/id")
        if (!server.authorize(offerId, call.request.headers["X-Nubloid-Auth"])) {
            return respond(call, HttpStatusCode.Unauthorized, "unauthorized")
        }
        server.ack(server.appCtx, offerId, id)
        respond(call, HttpStatusCode.OK, "ok")
    }

    private suspend fun respond(call: ApplicationCall, status: HttpStatusCode, message: String) {
        call.response.status(status)
        call.respond(message)
    }
}
