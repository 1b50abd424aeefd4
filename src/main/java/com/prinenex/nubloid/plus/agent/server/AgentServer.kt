/*
 * Runs an embedded Ktor CIO HTTP server on the configured host and port, and ties its lifetime to
 * the shared flags in AgentRuntime. start() builds the engine and registers the routes, marks the
 * runtime as running and launches a watchdog thread. Once the master counts as connected, the
 * watchdog checks its last heartbeat every second and stops the agent when it goes stale. stop()
 * ends the watchdog loop, shuts the engine down and clears the runtime master state. Guarded calls
 * compare a bearer token and a session-id header against AgentRuntime's master token and session
 * id, behind a shared per-second rate limit.
 */
package com.prinenex.nubloid.plus.agent.server

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.prinenex.nubloid.plus.agent.AgentConfig
import com.prinenex.nubloid.plus.agent.device.DeviceInfoProvider
import com.prinenex.nubloid.plus.agent.runtime.AgentRuntime
import com.prinenex.nubloid.plus.agent.session.SessionStore
import com.prinenex.nubloid.plus.transfer.agent.transferRoutes
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.response.respond
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * AgentServer (Nubloid Plus)
 *
 * Provides a minimal local HTTP server interface for the Nubloid Master (client).
 *
 * Goals:
 * - Anti-zombie: watchdog stops Agent when master is stale.
 * - Minimal auth: if (token + sessionId) exist, require Authorization: Bearer <token> and the session id header.
 * - Rate limit to reduce brute-force; small and safe.
 */
class AgentServer(
    private val appCtx: Context,
    internal val config: AgentConfig,
    internal val deviceInfoProvider: DeviceInfoProvider,
    internal val sessionStore: SessionStore,
    private val stopRequester: AgentStopper
) {

    /**
     * Callback invoked by requestStopAgentAsync on a background thread; reason is passed through
     * unchanged, for example "master-stale" from the watchdog.
     */
    fun interface AgentStopper {
        fun requestStopAgent(reason: String, exitProcess: Boolean)
    }

    companion object {
        private const val TAG = "AgentServer"

        /**
         * Read by extractSessionId; after trimming, its value must equal
         * AgentRuntime.masterSessionId exactly.
         */
        private const val SESSION_ID_HEADER = "X-Nubloid-Session-Id"

        // Master "ghost mode"
        private const val MASTER_STALE_MS = 6_000L
        internal const val REARM_AFTER_DISCONNECT_MS = 30_000L

    }

    /**
     * Non-null means the server is started: start() returns early when it is set, and stop()
     * returns early when it is null.
     */
    private var engine: ApplicationEngine? = null

    /**
     * Seeded from the store at construction and read again from the store on each start().
     */
    internal val session = AtomicReference(sessionStore.get())

    private val watchdogRunning = AtomicBoolean(false)

    // --- Rate limit ---
    private val rlWindowStartMs = AtomicLong(0L)
    /**
     * Fixed-window rate-limit state shared by every guarded call: window start in elapsedRealtime
     * milliseconds (0 means no window yet) and the number of calls in that window.
     */
    private val rlCount = AtomicLong(0L)

    fun start() {
        if (engine != null) return

        try {
            session.set(sessionStore.get())

            // start(wait = false) lets start() return once the engine is up instead of blocking
            // the calling thread.
            engine = embeddedServer(CIO, port = config.port, host = config.bindHost) {
                install(ContentNegotiation) {
                    json(
                        Json {
                            // Unknown JSON keys are ignored on input, and with explicitNulls off,
                            // null properties are left out of responses.
                            ignoreUnknownKeys = true
                            isLenient = true
                            explicitNulls = false
                        }
                    )
                }
                routing {
                    get("/v1/health") { healthRoute() }
                    get("/v1/device") { deviceInfoRoute(this@AgentServer) }
                    get("/v1/profiles") { allProfilesRoute() }
                    get("/v1/profiles/wifi") { wifiProfilesRoute() }
                    get("/v1/session") { sessionRoute(this) }
                    post("/v1/session/profile/{id}") { profileSelectRoute(this) }

                    post("/v1/master/connect") { MasterConnectHandler(this@AgentServer).handle(this) }
                    post("/v1/master/disconnect") { MasterDisconnectHandler(this@AgentServer).handle(this) }
                    post("/v1/master/stop-ack") { MasterStopAckHandler(this@AgentServer).handle(this) }

                    get("/v1/telemetry") { telemetryRoute(this@AgentServer) }
                    get("/v1/state") { agentStateRoute(this@AgentServer) }

                    // The transfer routes receive the auth guard as a callback instead of carrying
                    // their own check.
                    transferRoutes(appCtx) { ensureAuthorizedIfSessionActive(it) }
                }
            }.apply { start(wait = false) }

            // Set only after the engine has started, so a failure in embeddedServer or start
            // leaves the flag false.
            AgentRuntime.isRunning.set(true)

            startWatchdog()

            Log.i(TAG, "AgentServer started at ${config.bindHost}:${config.port}")
        } catch (t: Throwable) {
            // If start fails mid-way, make sure we don't stay "running" in a broken state
            engine = null
            // The failure path resets the same runtime state as stop() and then rethrows, so
            // callers still see the error.
            AgentRuntime.isRunning.set(false)
            AgentRuntime.clearMasterState()
            throw t
        }
    }

    fun stop() {
        val e = engine ?: return
        Log.i(TAG, "AgentServer stopping...")

        // Stop the watchdog before shutting the engine down
        watchdogRunning.set(false)

        try {
            // Allows a 300 ms grace period and a 1000 ms hard timeout; any error is swallowed, and
            // the finally block still resets state.
            e.stop(300, 1000)
        } catch (_: Throwable) {
        } finally {
            engine = null
            AgentRuntime.isRunning.set(false)
            AgentRuntime.clearMasterState()
        }
    }

    private fun startWatchdog() {
        // getAndSet keeps a second start() from launching another watchdog thread while one is
        // flagged as running.
        if (watchdogRunning.getAndSet(true)) return

        thread(start = true, isDaemon = true, name = "AgentMasterWatchdog") {
            while (watchdogRunning.get()) {
                try {
                    if (AgentRuntime.masterConnected.get()) {
                        val seen = AgentRuntime.masterLastSeenMs.get()
                        // Uses the monotonic since-boot clock, so masterLastSeenMs must be
                        // recorded with the same clock. Example: seen = 10000, now = 16500 gives
                        // 6500 > 6000, so the master is stale.
                        val now = SystemClock.elapsedRealtime()
                        // Se ainda não tivemos heartbeat (seen=0), não “stale-stop” ainda.
                        if (seen > 0 && now - seen > MASTER_STALE_MS) {
                            // Clears the master state before the stop request, so masterConnected
                            // is false by the time the stopper runs; break then ends this watchdog
                            // thread.
                            Log.w(TAG, "Master stale (${now - seen}ms). Clearing master state and stopping Agent.")
                            AgentRuntime.clearMasterState()
                            requestStopAgentAsync(reason = "master-stale", exitProcess = false)
                            break
                        }
                    }
                    // One-second polling means a stale master is detected between 6 and about 7
                    // seconds after its last heartbeat. Exceptions, including interrupts, are
                    // swallowed and the loop continues.
                    Thread.sleep(1000)
                } catch (_: Throwable) {
                    // no-op
                }
            }
        }
    }

    internal fun requestStopAgentAsync(reason: String, exitProcess: Boolean) {
        // Runs the stopper on its own daemon thread after a 150 ms delay, so the caller (the
        // watchdog or a request handler) returns without waiting for the stop.
        thread(start = true, isDaemon = true, name = "AgentStopRequest") {
            try {
                Thread.sleep(150)
                stopRequester.requestStopAgent(reason, exitProcess)
            } catch (_: Throwable) {
                // no-op
            }
        }
    }

    internal fun extractBearerToken(call: ApplicationCall): String? {
        val raw = call.request.headers["Authorization"] ?: return null
        // The prefix check ignores case: "bearer abc" yields "abc". "Bearer" with no trailing
        // space, or only spaces after it, yields null.
        if (!raw.startsWith("Bearer ", ignoreCase = true)) return null
        val token = raw.substring("Bearer ".length).trim()
        return token.ifBlank { null }
    }

    internal fun extractSessionId(call: ApplicationCall): String? {
        val sid = call.request.headers[SESSION_ID_HEADER] ?: return null
        val cleaned = sid.trim()
        return cleaned.ifBlank { null }
    }

    /**
     * Allows at most 20 calls per 1000 ms window. Example: a call at t = 5000 opens the window
     * with count 1, calls 2 through 20 before t = 6000 pass, the 21st is rejected, and the first
     * call at or after t = 6000 starts a new window.
     */
    private fun allowRate(nowMs: Long): Boolean {
        val start = rlWindowStartMs.get()
        if (start == 0L || (nowMs - start) >= 1000L) {
            rlWindowStartMs.set(nowMs)
            rlCount.set(1L)
            return true
        }
        val current = rlCount.incrementAndGet()
        return current <= 20L
    }

    /**
     * Auth guard for Master calls.
     *
     * - If neither token nor sessionId exists => allow.
     * - If only one of them exists => reject with 401.
     * - If both exist => require Authorization: Bearer <token> and the matching session id header.
     * - Also applies rate limit.
     */
    internal suspend fun ensureAuthorizedIfSessionActive(call: ApplicationCall): Boolean {
        val expectedToken = AgentRuntime.masterToken.get()
        val expectedSid = AgentRuntime.masterSessionId.get()

        val tokenMissing = expectedToken.isNullOrBlank()
        val sidMissing = expectedSid.isNullOrBlank()
        if (tokenMissing && sidMissing) return true
        // If only one of token or session id is set, every guarded call is rejected with 401.
        if (tokenMissing || sidMissing) {
            call.respond(HttpStatusCode.Unauthorized)
            return false
        }

        // The rate limit applies only when both credentials are set, and it runs before the
        // credential check, so failed attempts also use up the window.
        val nowMs = SystemClock.elapsedRealtime()
        if (!allowRate(nowMs)) {
            call.respond(HttpStatusCode.TooManyRequests)
            return false
        }

        val provided = extractBearerToken(call)
        val providedSid = extractSessionId(call)

        // Comparison is exact string equality: the provided values are trimmed, the expected
        // values are not.
        val ok = provided != null && providedSid != null && provided == expectedToken && providedSid == expectedSid
        if (!ok) {
            call.respond(HttpStatusCode.Unauthorized)
            return false
        }
        return true
    }

    // --- DTOs ---

    @Serializable
    data class HealthDto(val status: String, val ts: String)

    /**
     * If stopAgent is missing from the request body, it defaults to true.
     */
    @Serializable
    data class DisconnectDto(
        val reason: String? = null,
        val stopAgent: Boolean = true
    )

    @Serializable
    data class MasterDto(val ok: Boolean, val masterConnected: Boolean, val ts: String)

    @Serializable
    data class StopAckDto(val ok: Boolean, val stopRequested: Boolean, val ts: String)

    /**
     * Nullable metrics left as null are omitted from the JSON because explicitNulls is off, and
     * windowSec defaults to 5.
     */
    @Serializable
    data class TelemetryDto(
        // Janela do snapshot (segundos).
        val windowSec: Int = 5,

        // CPU / memória
        val cpuTotalPctAvg: Double? = null,
        val cpuProcPctAvg: Double? = null,
        val pssMb: Double? = null,

        // RAM
        val ramAvailMb: Int? = null,
        val ramTotalMb: Int? = null,
        val ramUsedPctAvg: Double? = null,

        val batteryTempC: Int? = null,
        val batteryLevelPct: Int? = null,
        val thermalStatus: Int? = null,
        val ts: String
    )
    /**
     * Holds the same metrics as TelemetryDto without ts, for embedding as AgentStateDto.telemetry.
     */
    @Serializable
    data class TelemetryInlineDto(
        val windowSec: Int = 5,
        val cpuTotalPctAvg: Double? = null,
        val cpuProcPctAvg: Double? = null,
        val pssMb: Double? = null,

        val ramAvailMb: Int? = null,
        val ramTotalMb: Int? = null,
        val ramUsedPctAvg: Double? = null,

        val batteryTempC: Int? = null,
        val batteryLevelPct: Int? = null,
        val thermalStatus: Int? = null
    )
    /**
     * Snapshot of the agent state; userPresentSeq and userPresentAtMs default to 0 and telemetry
     * defaults to null when not supplied.
     */
    @Serializable
    data class AgentStateDto(
        val agentRunning: Boolean,
        val selectedProfileId: String,
        val masterConnected: Boolean,
        val masterLastSeenMs: Long,
        val stopRequested: Boolean,
        val stopRequestedAtMs: Long,
        val userPresentSeq: Long = 0L,
        val userPresentAtMs: Long = 0L,
        val telemetry: TelemetryInlineDto? = null,
        val ts: String
    )

}
