/*
 * Returns one offer, looked up through the server by the offerId parameter, with 400 for a missing
 * id and 404 when the lookup yields null.
 */
package com.prinenex.nubloid.plus.transfer.wifi

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

internal suspend fun PipelineContext<Unit, ApplicationCall>.offerRoute(server: TransferWifiServer) {
    // Trimming before the check means an id of only spaces, such as "  ", is rejected just like an
    // absent one.
    val offerId = call.parameters["offerId"]?.trim().orEmpty()
    if (offerId.isEmpty()) {
        call.response.status(HttpStatusCode.BadRequest)
        call.respond("missing offerId")
        return
    }
    val offer = server.getOfferPublic(server.appCtx, offerId)
    if (offer == null) {
        call.response.status(HttpStatusCode.NotFound)
        call.respond("not found")
        return
    }
    call.respond(offer)
}
