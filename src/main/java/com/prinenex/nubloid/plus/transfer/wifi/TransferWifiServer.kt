/*
 * Runs an embedded Ktor CIO HTTP server on the LAN host and port that serves the transfer routes:
 * health, offer lookup, approval, inbox upload, file download and ack. The constructor callbacks
 * supply offer data, approval, authorization, keys, outbox permission and acknowledgement, and
 * most routes receive this server so they can reach those callbacks and helpers. Requests are
 * served only between start and stop, and stop lets start run again. The helpers close idle
 * receive offers on the main thread, pick a category for uploads and move received files into
 * place.
 */
package com.prinenex.nubloid.plus.transfer.wifi

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.prinenex.nubloid.plus.transfer.model.TransferCategory
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class TransferWifiServer(
	internal val appCtx: Context,
	internal val getOfferPublic: (Context, String) -> OfferPublicDto?,
	internal val approveOffer: (Context, String, OfferApproveRequest) -> OfferApproveResponse?,
	internal val authorize: (String, String?) -> Boolean,
	internal val getKey32: (String) -> ByteArray?,
	internal val isOutboxAllowed: (String, String) -> Boolean,
	internal val ack: (Context, String, String) -> Unit
) {
	private companion object {
		/**
		 * Used both as the delay before the idle check and as the minimum quiet time since the
		 * last activity.
		 */
		private const val RECEIVE_IDLE_CLOSE_MS = 5_000L
	}

	@Serializable
	internal data class HealthDto(val ok: Boolean, val name: String, val v: Int)

	@Serializable
	internal data class InboxUploadResponseDto(
		val ok: Boolean,
		val savedName: String,
		val category: String,
		val sizeBytes: Long,
		val sha256Hex: String
	)

	private var engine: ApplicationEngine? = null
	private val mainHandler = Handler(Looper.getMainLooper())

	fun start() {
		// A second start while running returns here instead of binding the port again.
		if (engine != null) return
		engine = embeddedServer(CIO, host = TransferWifiConstants.LanHost, port = TransferWifiConstants.LanPort) {
			install(ContentNegotiation) {
				json(
					Json {
						// Lenient decoding that ignores unknown keys lets clients send extra
						// fields; with explicitNulls off, null fields are left out of responses.
						ignoreUnknownKeys = true
						isLenient = true
						explicitNulls = false
						encodeDefaults = true
					}
				)
			}

			routing {
				get("/transfer/v1/health") { healthRoute() }
				get("/transfer/v1/offer/{offerId}") { offerRoute(this@TransferWifiServer) }
				post("/transfer/v1/offer/{offerId}/approve") { with(OfferApproveRoute(this@TransferWifiServer)) { invoke() } }
				post("/transfer/v1/offer/{offerId}/inbox/upload") { with(InboxUploadHandler(this@TransferWifiServer)) { invoke() } }
				get("/transfer/v1/offer/{offerId}/file/{id}/download") { fileDownloadRoute(this@TransferWifiServer) }
				post("/transfer/v1/offer/{offerId}/file/{id}/ack") { FileAckRoute(this@TransferWifiServer).handle(this) }
			}
		}
		// wait = false returns at once, so the calling thread is not blocked.
		engine?.start(wait = false)
	}

	fun stop() {
		val e = engine ?: return
		// Errors during shutdown are ignored, so engine is always cleared and start can run again.
		try { e.stop(200, 800) } catch (_: Throwable) {}
		engine = null
	}

	// Fecha a oferta de recebimento se, após o atraso, já recebeu arquivos e está ociosa.
	internal fun scheduleAutoCloseReceiveOfferIfIdle(offerId: String) {
		// The check runs once after the delay and nothing here schedules it again, so an offer
		// still busy at that moment stays open.
		mainHandler.postDelayed({
			val stats = TransferWifiRuntime.getInboxOfferStats(offerId) ?: return@postDelayed
			val now = System.currentTimeMillis()
			// With last activity at 10000 ms, now = 14999 is not idle and now = 15000 is idle.
			val idle = (now - stats.lastActivityAtUtcMs) >= RECEIVE_IDLE_CLOSE_MS
			if (stats.isReceiveOffer && stats.receivedFiles > 0 && stats.inFlight <= 0 && idle) {
				TransferWifiRuntime.cancelOffer(offerId)
				runCatching {
					Toast.makeText(appCtx, "Transferência concluída.", Toast.LENGTH_SHORT).show()
				}
			}
		}, RECEIVE_IDLE_CLOSE_MS)
	}

	internal fun resolveCategory(raw: String?, fileName: String): TransferCategory {
		if (!raw.isNullOrBlank()) {
			// An exact enum name wins over a folder name, and both are compared ignoring case.
			TransferCategory.entries.firstOrNull { it.name.equals(raw, ignoreCase = true) }?.let { return it }
			TransferCategory.entries.firstOrNull { it.folderName.equals(raw, ignoreCase = true) }?.let { return it }
		}
		// "photo.JPG" gives "jpg" and maps to IMAGES, while a name with no dot gives "" and maps
		// to OTHER.
		val ext = fileName.substringAfterLast('.', "").lowercase()
		return when (ext) {
			"jpg", "jpeg", "png", "webp", "gif", "heic", "heif", "bmp" -> TransferCategory.IMAGES
			"mp4", "mov", "avi", "mkv", "webm", "3gp" -> TransferCategory.VIDEO
			"mp3", "m4a", "aac", "wav", "ogg", "flac", "opus" -> TransferCategory.AUDIO
			"pdf", "doc", "docx", "txt", "md", "json", "xml", "csv",
			"ppt", "pptx", "xls", "xlsx", "ods", "odt", "odp" -> TransferCategory.DOCUMENTS
			else -> TransferCategory.OTHER
		}
	}

	/**
	 * A failed copy removes the partial dst and is rethrown, keeping src, so the caller reports it.
	 */
	internal fun moveReplaceBestEffort(src: File, dst: File) {
		// Primeiro tenta rename; se falhar, copia + delete.
		val ok = try { src.renameTo(dst) } catch (_: Throwable) { false }
		// A rename that works leaves no source to delete.
		if (ok) return
		runCatching {
			FileOutputStream(dst).use { output ->
				FileInputStream(src).use { input ->
					input.copyTo(output, bufferSize = 64 * 1024)
				}
			}
		}.onFailure { dst.delete() }.getOrThrow()
		// A failed source delete is ignored, so the source can stay behind after a good copy.
		runCatching { src.delete() }
	}
}
