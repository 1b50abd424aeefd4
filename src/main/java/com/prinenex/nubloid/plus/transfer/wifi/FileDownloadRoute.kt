/*
 * Serves one outbox file to a Ktor call named by the offerId and id parameters. Checks run in
 * order: both parameters present, auth header accepted for the offer, id allowed for that offer,
 * index entry and payload file present, and a 32-byte session key available. Each failed check
 * sends its own status and stops. The file's metadata is sent as headers, then the body streams
 * through EncryptedFileWriter with the session key.
 */
package com.prinenex.nubloid.plus.transfer.wifi

import com.prinenex.nubloid.plus.transfer.outbox.TransferOutboxIndex

import io.ktor.http.ContentDisposition
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondOutputStream
import io.ktor.util.pipeline.PipelineContext

internal suspend fun PipelineContext<Unit, ApplicationCall>.fileDownloadRoute(server: TransferWifiServer) {
    // A missing parameter becomes an empty string after trimming, so absent and blank values both
    // fail the check below with 400.
    val offerId = call.parameters["offerId"]?.trim().orEmpty()
    val id = call.parameters["id"]?.trim().orEmpty()

    if (offerId.isEmpty() || id.isEmpty()) { call.respond(HttpStatusCode.BadRequest, "missing offerId/id"); return }

    val auth = call.request.headers["X-Nubloid-Auth"]
    val authorized = server.authorize(offerId, auth)
    if (!authorized) { call.respond(HttpStatusCode.Unauthorized, "unauthorized"); return }

    if (!server.isOutboxAllowed(offerId, id)) { call.respond(HttpStatusCode.Forbidden, "not allowed"); return }

    val entry = TransferOutboxIndex.findById(server.appCtx, id) ?: run { call.respond(HttpStatusCode.NotFound, "not found"); return }
    val file = entry.payloadFile
    if (!file.exists()) { call.respond(HttpStatusCode.NotFound, "missing file"); return }

    // The session key must be a 32-byte AES key.
    val key = server.getKey32(offerId)
    // A null key and a key of the wrong length both answer 401, the same status as a rejected auth
    // header.
    if (key == null || key.size != 32) { call.respond(HttpStatusCode.Unauthorized, "no session key"); return }

    // These headers must be set before respondOutputStream starts the body, because headers can't
    // change once streaming begins.
    call.response.header("X-Nubloid-Proto", "gcm-chunk-1")
    call.response.header("X-Nubloid-Name", entry.meta.displayName)
    call.response.header("X-Nubloid-Category", entry.meta.category.name)
    call.response.header("X-Nubloid-Size", entry.meta.sizeBytes.toString())
    call.response.header("X-Nubloid-Sha256", entry.meta.sha256Hex)

    call.response.header(HttpHeaders.ContentDisposition, ContentDisposition.Attachment.withParameter(ContentDisposition.Parameters.FileName, entry.meta.displayName).toString())

    // If the mime is absent or ContentType.parse throws on it, runCatching yields null and the
    // type falls back to application/octet-stream.
    val ct = entry.meta.mime?.let { runCatching { ContentType.parse(it) }.getOrNull() } ?: ContentType.Application.OctetStream
    // The length is passed as null, so no body size is declared before streaming.
    call.respondOutputStream(ct, null, EncryptedFileWriter(file, key)::invoke)
}
