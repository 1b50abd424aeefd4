/*
 * Serves Ktor routes under /v1/transfer: a multipart upload that stores incoming files, a listing
 * of outbox entries, a download of one entry's payload and an acknowledgement that deletes an
 * entry. Every handler calls ensureAuth first and stops if it returns false. An upload streams
 * each file part to a temp file from TransferStorage, counting its bytes and hashing it with
 * SHA-256. It then moves the temp file to its final location. If any part fails, every final file
 * already created in that request is deleted and only the error is returned. The outbox routes
 * read and delete entries through TransferOutboxIndex.
 */
package com.prinenex.nubloid.plus.transfer.agent

import android.content.Context
import com.prinenex.nubloid.plus.transfer.model.TransferCategory
import com.prinenex.nubloid.plus.transfer.outbox.TransferOutboxIndex
import com.prinenex.nubloid.plus.transfer.storage.TransferStorage
import io.ktor.http.ContentDisposition
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.MultiPartData
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.http.content.streamProvider
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.request.receive
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondOutputStream
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import java.io.File
import java.security.MessageDigest
import java.util.Locale

/**
 * The cap is per file part and equals 2,147,483,648 bytes; a file of exactly this size is
 * accepted.
 */
private const val MAX_UPLOAD_BYTES_PER_FILE: Long = 2L * 1024L * 1024L * 1024L // 2GB

/**
 * When ensureAuth returns false, these handlers send nothing further, so any reply to a rejected
 * call has to come from ensureAuth itself.
 */
fun Route.transferRoutes(
    appCtx: Context,
    ensureAuth: suspend (ApplicationCall) -> Boolean
) {
    route("/v1/transfer") {
        post("/inbox/upload") {
            if (!ensureAuth(call)) return@post

            val multipart = call.receive<MultiPartData>()

            // These are read when a file part arrives, so a displayName or category field applies
            // only if it comes before its file part in the multipart body.
            var displayName: String? = null
            var categoryRaw: String? = null

            val saved = mutableListOf<InboxSavedFileDto>()
            // Tracks files already moved into place so that a later failing part can delete them,
            // leaving nothing from the failed request behind.
            val createdFinalFiles = mutableListOf<File>()

            // Both are set together when a part fails. A non-null status puts the loop into
            // dispose-only mode and chooses the response afterwards.
            var abortedStatus: HttpStatusCode? = null
            var abortedMessage: String? = null
            // The temp file of the file part being written, deleted when that part fails.
            var partTemp: File? = null

            multipart.forEachPart { part ->
                // Once aborted, remaining parts are only disposed.
                if (abortedStatus != null) {
                    runCatching { part.dispose() }
                    return@forEachPart
                }
                try {
                    when (part) {
                        is PartData.FormItem -> {
                            when (part.name) {
                                "displayName" -> displayName = part.value.trim().takeIf { it.isNotBlank() }
                                "category" -> categoryRaw = part.value.trim().takeIf { it.isNotBlank() }
                            }
                        }

                        is PartData.FileItem -> {
                            // A missing or blank client file name becomes "file". A preceding
                            // displayName field overrides it for both the category guess and the
                            // stored name.
                            val original = part.originalFileName?.trim().orEmpty().ifBlank { "file" }
                            val baseDisplayName = displayName ?: original

                            val category = resolveCategory(categoryRaw, part.contentType?.toString(), baseDisplayName)
                            val temp = TransferStorage.createIncomingTempFile(
                                ctx = appCtx,
                                category = category,
                                originalName = baseDisplayName
                            )
                            partTemp = temp

                            // The hash and sizeBytes are updated with exactly the bytes written,
                            // so they describe the stored content.
                            val digest = MessageDigest.getInstance("SHA-256")
                            var sizeBytes = 0L
                            var overflow = false

                            temp.outputStream().use { out ->
                                part.streamProvider().use { input ->
                                    val buffer = ByteArray(64 * 1024)
                                    while (true) {
                                        val read = input.read(buffer)
                                        if (read <= 0) break
                                        // The check runs before writing. With 2,147,483,000 bytes
                                        // already written and a 65,536-byte read, the sum exceeds
                                        // the cap, so the loop stops without writing that chunk.
                                        if (sizeBytes + read > MAX_UPLOAD_BYTES_PER_FILE) {
                                            overflow = true
                                            break
                                        }
                                        out.write(buffer, 0, read)
                                        digest.update(buffer, 0, read)
                                        sizeBytes += read
                                    }
                                }
                            }

                            // Oversize stops the whole request with 413. Files saved from earlier
                            // parts are removed later in the abort branch.
                            if (overflow) {
                                runCatching { temp.delete() }
                                abortedStatus = HttpStatusCode.PayloadTooLarge
                                abortedMessage = "file too large"
                                return@forEachPart
                            }

                            // The response reports final.name, which is the name of the file
                            // actually created, rather than baseDisplayName.
                            val final = TransferStorage.resolveFinalFile(
                                ctx = appCtx,
                                category = category,
                                desiredName = baseDisplayName
                            )
                            moveReplaceBestEffort(src = temp, dst = final)
                            createdFinalFiles.add(final)

                            // Each byte becomes two lowercase hex digits, giving a 64-character
                            // string.
                            val sha256Hex = digest.digest().joinToString("") { b -> "%02x".format(b) }
                            saved.add(
                                InboxSavedFileDto(
                                    displayName = final.name,
                                    category = category.name,
                                    sizeBytes = sizeBytes,
                                    sha256Hex = sha256Hex
                                )
                            )

                            // Reset for potential multiple files.
                            displayName = null
                            categoryRaw = null
                        }

                        else -> Unit
                    }
                } catch (t: Throwable) {
                    // This also catches failures from resolveFinalFile and moveReplaceBestEffort,
                    // turning any error in a part into a 500 whose text includes the exception
                    // message.
                    partTemp?.let { runCatching { it.delete() } }
                    abortedStatus = HttpStatusCode.InternalServerError
                    abortedMessage = "upload failed: " + (t.message ?: "error")
                } finally {
                    // Runs after success, overflow and failure alike, so every part handled here
                    // is disposed exactly once.
                    runCatching { part.dispose() }
                }
            }

            // Checked before the success path, so a request with some saved files still fails as a
            // whole.
            if (abortedStatus != null) {
                createdFinalFiles.forEach { f -> runCatching { f.delete() } }
                call.respond(abortedStatus!!, abortedMessage ?: "error")
                return@post
            }

            // A body with only form fields, or with no parts at all, yields 400.
            if (saved.isEmpty()) {
                call.respond(HttpStatusCode.BadRequest, "missing file")
                return@post
            }

            call.respond(HttpStatusCode.OK, InboxUploadResponseDto(ok = true, saved = saved))
        }

        get("/outbox") {
            if (!ensureAuth(call)) return@get
            // The DTO is built positionally, so the argument order must match
            // TransferOutboxItemDto's constructor.
            val items = TransferOutboxIndex.listAll(appCtx).map { entry ->
                TransferOutboxItemDto(
                    entry.id,
                    entry.meta.displayName,
                    entry.meta.safeFileName,
                    entry.meta.category.name,
                    entry.meta.mime,
                    entry.meta.sizeBytes,
                    entry.meta.sha256Hex,
                    entry.meta.createdAtUtcMs
                )
            }
            call.respond(TransferOutboxListDto(items = items))
        }

        get("/outbox/{id}/download") {
            if (!ensureAuth(call)) return@get
            // A missing or whitespace-only id is treated as empty and answered with 400.
            val id = call.parameters["id"]?.trim().orEmpty()
            if (id.isEmpty()) {
                call.respond(HttpStatusCode.BadRequest, "missing id")
                return@get
            }

            val entry = TransferOutboxIndex.findById(appCtx, id)
            if (entry == null) {
                call.respond(HttpStatusCode.NotFound, "not found")
                return@get
            }

            // An entry can be listed in the index while its payload file is gone; that case gets
            // its own 404 message.
            val file = entry.payloadFile
            if (!file.exists()) {
                call.respond(HttpStatusCode.NotFound, "missing file")
                return@get
            }

            // The header has to be set before respondOutputStream starts the body; the download
            // name comes from the entry's displayName.
            call.response.header(
                HttpHeaders.ContentDisposition,
                ContentDisposition.Attachment.withParameter(ContentDisposition.Parameters.FileName, entry.meta.displayName).toString()
            )

            // A null or unparseable mime falls back to application/octet-stream instead of failing
            // the request.
            val contentType = entry.meta.mime?.let { runCatching { ContentType.parse(it) }.getOrNull() }
                ?: ContentType.Application.OctetStream

            call.respondOutputStream(contentType) {
                file.inputStream().use { input ->
                    input.copyTo(this, 64 * 1024)
                }
            }
        }

        post("/outbox/{id}/ack") {
            if (!ensureAuth(call)) return@post
            val id = call.parameters["id"]?.trim().orEmpty()
            if (id.isEmpty()) {
                call.respond(HttpStatusCode.BadRequest, "missing id")
                return@post
            }

            val entry = TransferOutboxIndex.findById(appCtx, id)
            if (entry == null) {
                call.respond(HttpStatusCode.NotFound, "not found")
                return@post
            }

            // After the lookup succeeds, acknowledging simply deletes the entry and answers "ok".
            TransferOutboxIndex.deleteEntry(entry)
            call.respond(HttpStatusCode.OK, "ok")
        }
    }
}

/**
 * Precedence runs from the explicit category to content type to extension. A raw value is matched
 * case-insensitively against enum names, then folder names; an unmatched value falls through. For
 * example, raw "misc", type application/octet-stream and name "a.JPG" yield extension "jpg", so
 * IMAGES.
 */
private fun resolveCategory(raw: String?, contentType: String?, fileName: String): TransferCategory {
    if (!raw.isNullOrBlank()) {
        val byName = TransferCategory.entries.firstOrNull { it.name.equals(raw, ignoreCase = true) }
        if (byName != null) return byName
        val byFolder = TransferCategory.entries.firstOrNull { it.folderName.equals(raw, ignoreCase = true) }
        if (byFolder != null) return byFolder
    }

    val ct = contentType.orEmpty().lowercase(Locale.ROOT)
    if (ct.startsWith("image/")) return TransferCategory.IMAGES
    if (ct.startsWith("audio/")) return TransferCategory.AUDIO
    if (ct.startsWith("video/")) return TransferCategory.VIDEO

    // Only the text after the last dot counts. "notes" yields "" and "backup.tar.gz" yields "gz",
    // so both become OTHER.
    val ext = fileName.substringAfterLast('.', missingDelimiterValue = "").lowercase(Locale.ROOT)
    return when (ext) {
        "png", "jpg", "jpeg", "gif", "webp", "heic", "bmp" -> TransferCategory.IMAGES
        "mp3", "wav", "m4a", "aac", "ogg", "flac" -> TransferCategory.AUDIO
        "mp4", "mkv", "mov", "avi", "webm" -> TransferCategory.VIDEO
        "pdf", "doc", "docx", "txt", "xls", "xlsx", "ppt", "pptx", "csv", "json", "xml" -> TransferCategory.DOCUMENTS
        else -> TransferCategory.OTHER
    }
}

/**
 * runCatching is inline, so the return exits this function when the rename succeeds. A false
 * result or an exception from renameTo falls through to the copy.
 */
private fun moveReplaceBestEffort(src: File, dst: File) {
    runCatching {
        if (src.renameTo(dst)) return
    }
    // Fall back to copying when rename is not possible.
    runCatching {
        // A failed copy deletes the partial destination and rethrows, so the caller's catch
        // handles it.
        dst.outputStream().use { out ->
            src.inputStream().use { input ->
                input.copyTo(out, 64 * 1024)
            }
        }
    }.onFailure { dst.delete() }.getOrThrow()
    // Reached only after a successful copy; a failed one is rethrown, so the upload answers 500.
    runCatching { src.delete() }
}
