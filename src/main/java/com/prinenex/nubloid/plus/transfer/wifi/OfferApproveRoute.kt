/*
 * Handles an offer-approval request by checking the offerId path parameter and the request body,
 * then passing both with the server's app context to TransferWifiServer.approveOffer, which
 * decides the outcome.
 */
package com.prinenex.nubloid.plus.transfer.wifi

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

/**
 * Valida o offerId e o corpo do pedido, tenta aprovar a oferta e responde
 * com o resultado ou com o erro correspondente.
 */
internal class OfferApproveRoute(
    private val server: TransferWifiServer,
) {
    suspend fun PipelineContext<Unit, ApplicationCall>.invoke() {
        // Trimming makes a whitespace-only offerId count as missing.
        val offerId = call.parameters["offerId"]?.trim().orEmpty()
        if (offerId.isEmpty()) {
            call.respond(HttpStatusCode.BadRequest, "missing offerId")
            return
        }

        // runCatching turns any body that fails to deserialize into null, so it gets the same 400
        // as a blank field instead of an exception.
        val body = runCatching { call.receive<OfferApproveRequest>() }.getOrNull()
        if (body == null || body.token.isBlank() || body.clientPubKeyB64.isBlank()) {
            call.respond(HttpStatusCode.BadRequest, "invalid body")
            return
        }

        val result =
            server.approveOffer(
                server.appCtx,
                offerId,
                body,
            )

        // A null result covers both a bad token and an expired offer, so the client cannot tell
        // which.
        if (result == null) {
            call.respond(HttpStatusCode.Unauthorized, "invalid token or expired")
            return
        }

        call.respond(result)
    }
}
