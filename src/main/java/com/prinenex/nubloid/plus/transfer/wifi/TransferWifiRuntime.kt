/*
 * Keeps an in-memory registry of Wi-Fi transfer offers keyed by a random offer id, and exposes it
 * both to the app and, through function references, to a lazily started TransferWifiServer.
 * createOffer registers an offer with a numeric token and a fresh P-256 key pair, then starts the
 * server, the service and a discovery broadcast. A peer fetches the public offer, then approves it
 * with the token and its own public key. It gets back a random auth string, while both sides can
 * derive the same 32-byte key through ECDH; later requests are checked with authorizeOffer and
 * getKey32. Acked files are dropped from the offer until none remain, and expiry is enforced on
 * each read and by sweepExpiredOffers.
 */
package com.prinenex.nubloid.plus.transfer.wifi

import android.content.Context
import com.prinenex.nubloid.plus.transfer.outbox.TransferOutboxIndex
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import javax.crypto.KeyAgreement

object TransferWifiRuntime {

    /**
     * A read-only view for the UI: percent is done*100/total truncated, so 1 of 3 gives 33, and it
     * stays 0 for receive-only offers, whose total is 0.
     */
    data class OfferProgressSnapshot(
        val offerId: String,
        val token: String,
        val ttlSec: Long,
        val doneFiles: Int,
        val totalFiles: Int,
        val percent: Int
    )

    // Progress baseline:
    // - For outgoing offers, total is the number of files included at offer creation.
    // - done increases as acked files are removed from the offer.
    private data class OfferState(
        val offerId: String,
        val token: String,
        val createdAtUtcMs: Long,
        val expiresAtUtcMs: Long,
        val outboxIds: List<String>,
        val totalFiles: Int,
        val serverKeyPair: KeyPair,
        val serverPubKeyB64: String,
        var approvedAuth: String? = null,
        var key32: ByteArray? = null,
        var failedApprovals: Int = 0,
        var nextApproveAllowedAtMs: Long = 0L,

        // Receive-side (offer-bound upload protocol).
        // For receive-only offers (totalFiles == 0), these fields track received uploads progress and in-flight uploads.
        var inboxReceivedFiles: Int = 0,
        var inboxInFlight: Int = 0,
        var inboxLastActivityAtUtcMs: Long = 0L
    )

    /**
     * Receive-side counters for one offer; isReceiveOffer is true only when the offer was created
     * with no outbox files.
     */
    data class InboxOfferStats(
        val isReceiveOffer: Boolean,
        val receivedFiles: Int,
        val inFlight: Int,
        val lastActivityAtUtcMs: Long
    )

    private val offers = ConcurrentHashMap<String, OfferState>()

    /**
     * Once an offer reaches this many failed approvals, approveOffer refuses every further attempt
     * for it, even one with the correct token.
     */
    private const val maxApproveAttempts = 8

    /**
     * Holds the running server; null means none was started or stopServer ran. serverLock
     * serialises creation so that concurrent ensureServer calls start at most one server.
     */
    private val server = AtomicReference<TransferWifiServer?>(null)
    private val serverLock = Any()

    /**
     * A receive offer has totalFiles 0, which getInboxOfferStats reports as isReceiveOffer.
     */
    fun createReceiveOffer(appCtx: Context): OfferCreateResult {
        return createOffer(appCtx, outboxIds = emptyList())
    }

    fun createOffer(appCtx: Context, outboxIds: List<String>): OfferCreateResult {
        val now = System.currentTimeMillis()
        val offerId = UUID.randomUUID().toString()
        val token = generateToken6()

        val kp = generateEcKeyPair()
        val pubB64 = Base64.getEncoder().encodeToString(kp.public.encoded)

        // The ttlSec in the result is truncated to whole seconds.
        val ttlMs = TransferWifiConstants.OfferTtlMs
        val st = OfferState(
            offerId = offerId,
            token = token,
            createdAtUtcMs = now,
            expiresAtUtcMs = now + ttlMs,
            outboxIds = outboxIds,
            totalFiles = outboxIds.size,
            serverKeyPair = kp,
            serverPubKeyB64 = pubB64
            ,
            inboxLastActivityAtUtcMs = now
        )

        // Stored before the server, service and broadcast start, so the offer can already be
        // looked up when a peer learns of it.
        offers[offerId] = st
        ensureServer(appCtx)

        NubloidTransferWifiService.start(appCtx)

        // Discovery broadcast, best-effort.
        TransferWifiDiscovery.broadcastOfferBestEffort(appCtx, offerId)

        return OfferCreateResult(offerId = offerId, token = token, ttlSec = ttlMs / 1000L)
    }

    /**
     * Double-checked start: the unlocked read skips the lock in the common case, and the second
     * check inside the lock stops two callers from each building a server.
     */
    fun ensureServer(ctx: Context) {
        if (server.get() != null) return
        synchronized(serverLock) {
            if (server.get() != null) return

            val s = TransferWifiServer(
                appCtx = ctx.applicationContext,
                getOfferPublic = ::getOfferPublic,
                approveOffer = ::approveOffer,
                authorize = ::authorizeOffer,
                getKey32 = ::getKey32,
                isOutboxAllowed = ::isOutboxAllowed,
                ack = ::markAck
            )
            // The reference is set only after start() returns, so a start that throws leaves it
            // null and a later call tries again.
            s.start()
            server.set(s)
        }
    }

    /**
     * getAndSet clears the reference first, so a second call returns at once and ensureServer can
     * build a new server; exceptions from stop are swallowed and the offers stay in the map.
     */
    fun stopServer() {
        val s = server.getAndSet(null) ?: return
        runCatching { s.stop() }
    }

    /**
     * Also counts expired offers until sweepExpiredOffers removes them.
     */
    fun hasActiveOffers(): Boolean = offers.isNotEmpty()

    /**
     * Picks the most recently created offer, expired or not; an expired one is reported with
     * ttlSec 0.
     */
    fun getLatestOffer(): OfferCreateResult? {
        val st = offers.values.maxByOrNull { it.createdAtUtcMs } ?: return null
        val ttlMs = (st.expiresAtUtcMs - System.currentTimeMillis()).coerceAtLeast(0L)
        return OfferCreateResult(offerId = st.offerId, token = st.token, ttlSec = ttlMs / 1000L)
    }

    /**
     * Unlike getLatestOffer, this returns null when the newest offer has expired, without falling
     * back to older ones.
     */
    fun getLatestProgress(): OfferProgressSnapshot? {
        val st = offers.values.maxByOrNull { it.createdAtUtcMs } ?: return null
        val now = System.currentTimeMillis()
        if (st.expiresAtUtcMs <= now) return null

        val pendingTotal = st.outboxIds.size
        val total = st.totalFiles.coerceAtLeast(0)
        // outboxIds shrinks as markAck removes files while totalFiles stays fixed, so a total of 5
        // with 2 pending gives done 3 and percent 60.
        val done = (total - pendingTotal).coerceAtLeast(0)
        val pct = if (total > 0) ((done * 100.0) / total).toInt().coerceIn(0, 100) else 0
        val ttlMs = (st.expiresAtUtcMs - now).coerceAtLeast(0L)
        return OfferProgressSnapshot(
            offerId = st.offerId,
            token = st.token,
            ttlSec = ttlMs / 1000L,
            doneFiles = done,
            totalFiles = total,
            percent = pct
        )
    }

    /**
     * Removal goes through the entry iterator, which ConcurrentHashMap allows while other threads
     * read or write.
     */
    fun sweepExpiredOffers() {
        val now = System.currentTimeMillis()
        val iterator = offers.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.value.expiresAtUtcMs <= now) {
                iterator.remove()
            }
        }
    }

    /**
     * Dropping the state discards the token, auth and key, so later authorize and getKey32 calls
     * for this id fail.
     */
    fun cancelOffer(offerId: String) {
        offers.remove(offerId)
    }

    // Offer-bound upload protocol (offer-bound receive)
    @Synchronized
    internal fun markInboxUploadStarted(offerId: String) {
        // Unknown ids are ignored; inFlight returns to its earlier value only when each start is
        // matched by one finished or failed call.
        val st = offers[offerId] ?: return
        val now = System.currentTimeMillis()
        st.inboxInFlight = (st.inboxInFlight + 1).coerceAtLeast(0)
        st.inboxLastActivityAtUtcMs = now
    }

    @Synchronized
    internal fun markInboxUploadFinished(offerId: String) {
        val st = offers[offerId] ?: return
        val now = System.currentTimeMillis()
        // Clamped at zero so that an extra finish cannot make inFlight negative.
        st.inboxInFlight = (st.inboxInFlight - 1).coerceAtLeast(0)
        st.inboxReceivedFiles = (st.inboxReceivedFiles + 1).coerceAtLeast(0)
        st.inboxLastActivityAtUtcMs = now
    }

    @Synchronized
    internal fun markInboxUploadFailed(offerId: String) {
        val st = offers[offerId] ?: return
        val now = System.currentTimeMillis()
        // A failure releases the in-flight slot without counting a received file.
        st.inboxInFlight = (st.inboxInFlight - 1).coerceAtLeast(0)
        st.inboxLastActivityAtUtcMs = now
    }

    /**
     * Returns null for both unknown and expired offers, so callers cannot tell the two apart.
     */
    internal fun getInboxOfferStats(offerId: String): InboxOfferStats? {
        val st = offers[offerId] ?: return null
        val now = System.currentTimeMillis()
        if (st.expiresAtUtcMs <= now) return null

        val isReceiveOnly = st.totalFiles <= 0
        return InboxOfferStats(
            isReceiveOffer = isReceiveOnly,
            receivedFiles = st.inboxReceivedFiles,
            inFlight = st.inboxInFlight,
            lastActivityAtUtcMs = st.inboxLastActivityAtUtcMs
        )
    }

    // Callbacks used by TransferWifiServer

    private fun getOfferPublic(ctx: Context, offerId: String): OfferPublicDto? {
        // No token or auth is checked here, and only public data is returned: device identity, the
        // server public key and file metadata, never the token or the derived key.
        val st = offers[offerId] ?: return null
        val now = System.currentTimeMillis()
        if (st.expiresAtUtcMs <= now) return null

        val deviceId = TransferDeviceIdentity.getOrCreateDeviceId(ctx)
        val deviceName = TransferDeviceIdentity.deviceName()

        // Ids no longer found in TransferOutboxIndex are skipped, so the files list can be shorter
        // than outboxIds.
        val files = st.outboxIds.mapNotNull { id ->
            val e = TransferOutboxIndex.findById(ctx, id) ?: return@mapNotNull null
            OfferFileDto(
                id = e.id,
                displayName = e.meta.displayName,
                category = e.meta.category.name,
                mime = e.meta.mime,
                sizeBytes = e.meta.sizeBytes,
                sha256Hex = e.meta.sha256Hex
            )
        }

        return OfferPublicDto(
            offerId = st.offerId,
            deviceId = deviceId,
            deviceName = deviceName,
            createdAtUtcMs = st.createdAtUtcMs,
            expiresAtUtcMs = st.expiresAtUtcMs,
            serverPubKeyB64 = st.serverPubKeyB64,
            files = files
        )
    }

    /**
     * Synchronized so that the failure counter and backoff are read and updated by one request at
     * a time; every rejection returns null, whatever its reason.
     */
    @Synchronized
    private fun approveOffer(
        ctx: Context,
        offerId: String,
        req: OfferApproveRequest
    ): OfferApproveResponse? {
        val st = offers[offerId] ?: return null
        val now = System.currentTimeMillis()
        if (st.expiresAtUtcMs <= now) return null

        // Backoff and attempt counting BEFORE doing heavy work.
        if (now < st.nextApproveAllowedAtMs) return null
        // Checked before the token, so after the eighth failure even the right token is refused
        // for the rest of the offer's life.
        if (st.failedApprovals >= maxApproveAttempts) return null

        // A wrong token, a bad client key or a failed derivation each count as one failure and
        // block approvals for the next 650 ms.
        if (req.token.trim() != st.token) {
            st.failedApprovals += 1
            st.nextApproveAllowedAtMs = now + 650L
            return null
        }

        val clientPub = runCatching { decodeEcPublicKey(req.clientPubKeyB64) }.getOrElse {
            st.failedApprovals += 1
            st.nextApproveAllowedAtMs = now + 650L
            return null
        }

        val key32 = runCatching { deriveKey32(st.serverKeyPair, clientPub, offerId) }.getOrElse {
            st.failedApprovals += 1
            st.nextApproveAllowedAtMs = now + 650L
            return null
        }

        // Success does not reset failedApprovals, and a repeat approval replaces the earlier auth
        // and key, so the earlier client's auth stops matching.
        val auth = randomAuth()
        st.approvedAuth = auth
        st.key32 = key32

        return OfferApproveResponse(
            ok = true,
            offerId = offerId,
            auth = auth,
            expiresAtUtcMs = st.expiresAtUtcMs
        )
    }

    /**
     * Requires a prior successful approval; a null or blank auth is refused.
     */
    private fun authorizeOffer(offerId: String, auth: String?): Boolean {
        val st = offers[offerId] ?: return false
        val now = System.currentTimeMillis()
        if (st.expiresAtUtcMs <= now) return false
        val expected = st.approvedAuth ?: return false
        return !auth.isNullOrBlank() && auth == expected
    }

    /**
     * Null until approveOffer succeeds, and again once the offer expires.
     */
    private fun getKey32(offerId: String): ByteArray? {
        val st = offers[offerId] ?: return null
        val now = System.currentTimeMillis()
        if (st.expiresAtUtcMs <= now) return null
        return st.key32
    }

    /**
     * Neither expiry nor approval is checked; only membership in the current pending list.
     */
    private fun isOutboxAllowed(offerId: String, outboxId: String): Boolean {
        val st = offers[offerId] ?: return false
        return st.outboxIds.contains(outboxId)
    }

    /**
     * Ids not pending in the offer are ignored, so duplicate acks do nothing after the first. The
     * outbox entry is deleted from the index. When the last file is acked, the offer itself is
     * removed, which also ends its auth and key.
     */
    @Synchronized
    private fun markAck(ctx: Context, offerId: String, outboxId: String) {
        val st = offers[offerId] ?: return
        if (!st.outboxIds.contains(outboxId)) return

        val e = TransferOutboxIndex.findById(ctx, outboxId)
        if (e != null) {
            TransferOutboxIndex.deleteEntry(e)
        }

        val remaining = st.outboxIds.filter { it != outboxId }
        if (remaining.isEmpty()) {
            offers.remove(offerId)
        } else {
            // copy carries over the auth, key, counters and totalFiles, so only the pending list
            // changes.
            offers[offerId] = st.copy(outboxIds = remaining)
        }
    }

    // Crypto helpers (ECDH P-256 -> HKDF-SHA256 -> 32 bytes)

    private fun generateEcKeyPair(): KeyPair {
        // Each offer gets a fresh key pair on the named curve secp256r1 (P-256).
        val kpg = KeyPairGenerator.getInstance("EC")
        val spec = ECGenParameterSpec("secp256r1")
        kpg.initialize(spec, SecureRandom())
        return kpg.generateKeyPair()
    }

    /**
     * Expects Base64 of X.509-encoded key bytes; bad Base64 or bad key bytes throw, which
     * approveOffer counts as a failure.
     */
    private fun decodeEcPublicKey(b64: String): PublicKey {
        val bytes = Base64.getDecoder().decode(b64.trim())
        val kf = KeyFactory.getInstance("EC")
        return kf.generatePublic(X509EncodedKeySpec(bytes))
    }

    /**
     * The salt binds the output to this offer id, so the same pair of keys yields a different key
     * for a different offer.
     */
    private fun deriveKey32(serverKp: KeyPair, clientPub: PublicKey, offerId: String): ByteArray {
        val ka = KeyAgreement.getInstance("ECDH")
        ka.init(serverKp.private)
        ka.doPhase(clientPub, true)
        val rawSecret = ka.generateSecret()

        // Normalize to a fixed 32-byte field element (big-endian, left-padded with zeros).
        val shared = normalizeEcdhSecretP256(rawSecret)

        val salt = ("nubloid-transfer:" + offerId).toByteArray(Charsets.UTF_8)
        val info = "NubloidPlus/TransferKey/v1".toByteArray(Charsets.UTF_8)

        return HkdfSha256.deriveKey32(ikm = shared, salt = salt, info = info)
    }

    /**
     * Example: a 33-byte secret loses its first byte, while a 31-byte secret gets one zero byte in
     * front.
     */
    private fun normalizeEcdhSecretP256(shared: ByteArray): ByteArray {
        val target = 32
        if (shared.size == target) return shared
        val out = ByteArray(target)
        if (shared.size > target) {
            // Keep the rightmost (least significant) bytes, dropping any leading sign byte.
            System.arraycopy(shared, shared.size - target, out, 0, target)
        } else {
            // Left-pad with zeros to 32 bytes.
            System.arraycopy(shared, 0, out, target - shared.size, shared.size)
        }
        return out
    }

    /**
     * Draws from 0 to 999999 and left-pads with zeros, so 4217 padded to six digits becomes
     * 004217; approveOffer compares the trimmed input exactly, so the leading zeros must be
     * entered.
     */
    private fun generateToken6(): String {
        val i = SecureRandom().nextInt(1_000_000)
        return i.toString().padStart(TransferWifiConstants.TokenDigits, '0')
    }

    /**
     * 16 random bytes as URL-safe Base64 without padding, which gives a 22-character auth string.
     */
    private fun randomAuth(): String {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }
}
