/*
 * Receives an encrypted file upload for one offer over HTTP and saves the decrypted result in the
 * app inbox. Requests are checked in order: offer id, auth header, 32-byte session key, then
 * protocol. The body is streamed through TransferCryptoV1 into a temp file. That file is checked
 * against the optional size and SHA-256 headers, then moved to its final name. TransferWifiRuntime
 * is told when the upload starts, finishes or fails, and every failure after the start also
 * deletes the temp file.
 */
package com.prinenex.nubloid.plus.transfer.wifi

import com.prinenex.nubloid.plus.transfer.policy.TransferLimits
import com.prinenex.nubloid.plus.transfer.storage.TransferStorage
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.toInputStream
import java.io.File
import java.io.FileOutputStream

internal class InboxUploadHandler(private val server: TransferWifiServer) {

    /**
     * Each early check responds and returns before any file is created or the runtime is marked.
     */
    suspend operator fun PipelineContext<Unit, ApplicationCall>.invoke() {
        val offerId = call.parameters["offerId"]?.trim().orEmpty()
        if (offerId.isEmpty()) {
            return@invoke call.respond(HttpStatusCode.BadRequest, "missing offerId")
        }
        if (!server.authorize(offerId, call.request.headers["X-Nubloid-Auth"])) {
            return@invoke call.respond(HttpStatusCode.Unauthorized, "unauthorized")
        }
        val key = server.getKey32(offerId)
        // A missing key, or a key of any length other than 32 bytes, is treated as no session.
        if (key == null || key.size != 32) {
            return@invoke call.respond(HttpStatusCode.Unauthorized, "no session key")
        }

        val proto = call.request.headers["X-Nubloid-Proto"]
        // An absent or blank header is accepted as well as "gcm-chunk-1" in any case; anything
        // else gets 415.
        if (!proto.isNullOrBlank() && !proto.equals("gcm-chunk-1", ignoreCase = true)) {
            return@invoke call.respond(HttpStatusCode.UnsupportedMediaType, "invalid proto")
        }

        val fileName = call.request.headers["X-Nubloid-Name"]?.trim()?.ifBlank { "arquivo" } ?: "arquivo"
        val categoryHdr = call.request.headers["X-Nubloid-Category"]?.trim()
        // A non-numeric size becomes null, which skips both the early cap and the later length
        // check.
        val expectedSize = call.request.headers["X-Nubloid-Size"]?.trim()?.toLongOrNull()
        val expectedSha = call.request.headers["X-Nubloid-Sha256"]?.trim()

        // Upper bound for the decrypted payload (200 MiB)
        val maxPlainBytes = TransferLimits.MAX_FILE_BYTES
        // This only rejects by the declared size; the cap is also passed to decryptStream for the
        // actual stream.
        if (expectedSize != null && expectedSize > maxPlainBytes) {
            return@invoke call.respond(HttpStatusCode.PayloadTooLarge, "file too large")
        }

        val category = server.resolveCategory(categoryHdr, fileName)
        TransferStorage.ensureAllInboxDirs(server.appCtx)

        val tmp = TransferStorage.createIncomingTempFile(server.appCtx, category, fileName)
        var finalFile: File? = null
        // Lets the catch block report a failure only when markInboxUploadStarted has run.
        var markedInProgress = false
        try {
            TransferWifiRuntime.markInboxUploadStarted(offerId)
            markedInProgress = true
            val channel = call.receive<ByteReadChannel>()
            val input = channel.toInputStream()

            // use closes the temp file before the checks and the move; res carries the plaintext
            // byte count and its hex SHA-256.
            val res = FileOutputStream(tmp).use { out ->
                TransferCryptoV1.decryptStream(
                    input = input,
                    output = out,
                    key32 = key,
                    maxPlainBytes = maxPlainBytes,
                )
            }

            if (expectedSize != null && res.writtenBytes != expectedSize) {
                runCatching { tmp.delete() }
                TransferWifiRuntime.markInboxUploadFailed(offerId)
                return@invoke call.respond(HttpStatusCode.BadRequest, "size mismatch")
            }
            // A blank header skips this check; the comparison ignores case.
            if (!expectedSha.isNullOrBlank() && !expectedSha.equals(res.sha256Hex, ignoreCase = true)) {
                runCatching { tmp.delete() }
                TransferWifiRuntime.markInboxUploadFailed(offerId)
                return@invoke call.respond(HttpStatusCode.BadRequest, "sha mismatch")
            }

            val dst = TransferStorage.resolveFinalFile(server.appCtx, category, fileName)
            // finalFile is set only after the move, so the catch block deletes the destination
            // only if it got this far.
            server.moveReplaceBestEffort(tmp, dst)
            finalFile = dst
            TransferWifiRuntime.markInboxUploadFinished(offerId)
            server.scheduleAutoCloseReceiveOfferIfIdle(offerId)

            call.response.status(HttpStatusCode.OK)
            call.respond(
                TransferWifiServer.InboxUploadResponseDto(
                    ok = true,
                    savedName = dst.name,
                    category = category.name,
                    sizeBytes = res.writtenBytes,
                    sha256Hex = res.sha256Hex,
                ),
            )
        } catch (t: Throwable) {
            // Any throwable, including a decryption error, ends with a 400 response carrying its
            // message.
            runCatching { tmp.delete() }
            finalFile?.let { runCatching { it.delete() } }
            if (markedInProgress) {
                TransferWifiRuntime.markInboxUploadFailed(offerId)
            }
            call.respond(HttpStatusCode.BadRequest, "upload failed: ${t.message ?: "error"}")
        }
    }
}
