package com.prinenex.nubloid.plus.agent

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import com.prinenex.nubloid.plus.agent.runtime.AgentRuntime
import com.prinenex.nubloid.plus.agent.session.SessionStore
import com.prinenex.nubloid.plus.transfer.model.TransferCategory
import com.prinenex.nubloid.plus.transfer.outbox.TransferOutboxIndex
import com.prinenex.nubloid.plus.transfer.outbox.TransferOutboxMeta
import com.prinenex.nubloid.plus.transfer.storage.TransferStorage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

/** The agent as Iniciar starts it (AgentService), called like the Master does over 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class AgentServerTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * Token and session headers a master sends; replacing the Authorization value with another
     * token is enough to get 401.
     */
    private val auth = mapOf("Authorization" to "Bearer t1", "X-Nubloid-Session-Id" to "s1")
    private val json = mapOf("Content-Type" to "application/json")

    @Before fun startAgent() {
        Robolectric.buildService(AgentService::class.java).create().startCommand(0, 1)
    }

    @After fun stopAgent() = AgentService.stop(ctx)

    /**
     * Each call opens a fresh connection and returns the status code with the body as text. Only
     * POST writes a body, and it is empty when none is given.
     */
    private fun call(method: String, path: String, headers: Map<String, String> = emptyMap(), body: String? = null): Pair<Int, String> {
        val c = URL("http://127.0.0.1:${AgentConfig().port}$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        headers.forEach { (k, v) -> c.setRequestProperty(k, v) }
        if (method == "POST") {
            c.doOutput = true
            c.outputStream.use { it.write((body ?: "").toByteArray()) }
        }
        val code = c.responseCode
        // For codes of 400 and above the body comes from errorStream, which can be null; an empty
        // string stands in then, so the helper never throws on an error status.
        return code to ((if (code < 400) c.inputStream else c.errorStream)?.bufferedReader()?.readText() ?: "")
    }

    private fun connect() = call("POST", "/v1/master/connect", auth).first

    /**
     * Shutdown happens off the test thread, so isRunning is polled every 50 ms for up to 4 s. The
     * health call must then fail to connect at all, not merely return an error code, which shows
     * the listening socket is closed.
     */
    private fun awaitStopped() {
        val until = System.currentTimeMillis() + 4000
        while (AgentRuntime.isRunning.get() && System.currentTimeMillis() < until) Thread.sleep(50)
        assertFalse(AgentRuntime.isRunning.get())
        assertTrue(runCatching { call("GET", "/v1/health") }.isFailure)
    }

    @Test fun openCalls() {
        assertTrue(call("GET", "/v1/health").second.contains("\"status\":\"ok\""))
        assertTrue(call("GET", "/v1/device").second.contains("\"sdkInt\":35"))
        val all = call("GET", "/v1/profiles").second
        assertTrue(all.contains("\"id\":\"low\"") && all.contains("\"id\":\"high\""))
        val wifi = call("GET", "/v1/profiles/wifi").second
        assertTrue(wifi.contains("\"id\":\"wifi-high\"") && !wifi.contains("\"id\":\"low\""))
    }

    @Test fun runnerArmsWindowCountsUserPresentAndStopsOnParar() {
        // Starting the service alone arms the connect window, so it ends after the current
        // elapsedRealtime.
        assertTrue(AgentRuntime.connectArmedUntilMs.get() > SystemClock.elapsedRealtime())
        val seq = AgentRuntime.userPresentSeq.get()
        ctx.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        // Idling the main looper delivers the broadcast to the registered receiver before the
        // counter is read again.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(seq + 1, AgentRuntime.userPresentSeq.get())

        // Parar with a master: only raised, the master sees it in /v1/state and acknowledges it.
        assertEquals(200, connect())
        AgentService.requestStop(ctx)
        assertTrue(call("GET", "/v1/state", auth).second.contains("\"stopRequested\":true"))
        assertTrue(call("POST", "/v1/master/stop-ack", auth).second.contains("\"stopRequested\":true"))
        assertTrue(call("GET", "/v1/state", auth).second.contains("\"stopRequested\":false"))
        assertTrue(AgentRuntime.isRunning.get())

        // Without a master, Parar stops the agent.
        call("POST", "/v1/master/disconnect", auth + json, "{\"stopAgent\":false}")
        AgentService.requestStop(ctx)
        awaitStopped()
    }

    @Test fun masterConnectGuardRateLimitAndDisconnect() {
        assertEquals(401, call("POST", "/v1/master/connect").first)
        // Zeroing the window shows a connect with valid headers is refused outside it. Restoring
        // the old value lets the next connect succeed, and a second connect while attached gets
        // 409.
        val armed = AgentRuntime.connectArmedUntilMs.getAndSet(0L)
        assertEquals(401, connect())
        AgentRuntime.connectArmedUntilMs.set(armed)
        assertEquals(200, connect())
        assertEquals(409, connect())
        assertEquals(401, call("GET", "/v1/session", auth + ("Authorization" to "Bearer bad")).first)
        assertEquals(401, call("GET", "/v1/session").first)

        // Disconnect with a body that keeps the agent: window re-armed, a master can attach again.
        val d = call("POST", "/v1/master/disconnect", auth + json, "{\"reason\":\"x\",\"stopAgent\":false}")
        assertTrue(d.second.contains("\"masterConnected\":false"))
        assertTrue(AgentRuntime.connectArmedUntilMs.get() > SystemClock.elapsedRealtime())
        // Gives a deferred stop time to happen before checking that the agent is still running.
        Thread.sleep(400)
        assertTrue(AgentRuntime.isRunning.get())
        assertEquals(200, connect())

        // The clock moves on a second before the burst; of the 21 session reads that follow, the
        // first 20 succeed and the last gets 429.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        val codes = (1..21).map { call("GET", "/v1/session", auth).first }
        assertEquals(List(20) { 200 } + 429, codes)

        // Disconnect without a body: stopAgent defaults to true, so the agent stops.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        assertEquals(200, call("POST", "/v1/master/disconnect", auth).first)
        awaitStopped()
    }

    @Test fun watchdogStopsAgentWhenMasterGoesSilent() {
        assertEquals(200, connect())
        // The agent survives 1.3 s of real silence. A 7 s jump of the Robolectric clock then trips
        // the watchdog, which stops the agent and clears masterConnected.
        Thread.sleep(1300)
        assertTrue(AgentRuntime.isRunning.get())
        ShadowSystemClock.advanceBy(Duration.ofSeconds(7))
        awaitStopped()
        assertFalse(AgentRuntime.masterConnected.get())
    }

    @Test fun profileSelectionPersistsAndTelemetryAverages() {
        // An unknown profile id gets 400. A known one is written to SessionStore and echoed by
        // /v1/session and /v1/state.
        assertEquals(400, call("POST", "/v1/session/profile/nope").first)
        assertTrue(call("POST", "/v1/session/profile/wifi-high").second.contains("\"selectedProfileId\":\"wifi-high\""))
        assertEquals("wifi-high", SessionStore(ctx).get().selectedProfileId)
        assertTrue(call("GET", "/v1/session").second.contains("wifi-high"))

        // Real time passes so telemetry has samples to average before cpuTotalPctAvg is expected,
        // both in /v1/telemetry and inside the telemetry object of /v1/state.
        Thread.sleep(2500)
        val t = call("GET", "/v1/telemetry").second
        assertTrue(t, t.contains("\"cpuTotalPctAvg\":"))
        val s = call("GET", "/v1/state").second
        assertTrue(s, s.contains("\"agentRunning\":true") && s.contains("\"selectedProfileId\":\"wifi-high\"") &&
            Regex("\"telemetry\":\\{[^}]*cpuTotalPctAvg").containsMatchIn(s))
    }

    @Test fun transferRoutesThroughAgentServer() {
        assertEquals(200, connect())
        // An attached master does not open the outbox to a request without auth headers.
        assertEquals(401, call("GET", "/v1/transfer/outbox").first)

        val b = "nbBoundary"
        // Builds a two-part multipart body by hand, with CRLF separators and a closing
        // "--boundary--" line. The response lists each part's SHA-256 in lowercase hex, and both
        // parts land as files in the DOCUMENTS inbox directory.
        val body = listOf("a.txt" to "alpha", "b.txt" to "beta").joinToString("") { (n, t) ->
            "--$b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"$n\"\r\nContent-Type: text/plain\r\n\r\n$t\r\n"
        } + "--$b--\r\n"
        val up = call("POST", "/v1/transfer/inbox/upload", auth + ("Content-Type" to "multipart/form-data; boundary=$b"), body)
        fun sha(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
        assertTrue(up.second, up.first == 200 && up.second.contains(sha("alpha")) && up.second.contains(sha("beta")))
        val inbox = TransferStorage.inboxCategoryDir(ctx, TransferCategory.DOCUMENTS).listFiles()!!.map { it.readText() }
        assertEquals(setOf("alpha", "beta"), inbox.toSet())

        // Writes a payload and its index meta directly, so the list, download and ack routes are
        // tested without the share flow. The first ack deletes the payload file, and a second ack
        // for the same id gets 404.
        val payload = File(TransferStorage.outboxCategoryDir(ctx, TransferCategory.DOCUMENTS), "o.txt").apply { writeText("out") }
        TransferOutboxIndex.writeMeta(payload, TransferOutboxMeta("o1", "o.txt", "o.txt", TransferCategory.DOCUMENTS, "text/plain", 3, sha("out"), 1L))
        assertTrue(call("GET", "/v1/transfer/outbox", auth).second.contains("\"id\":\"o1\""))
        assertEquals(200 to "out", call("GET", "/v1/transfer/outbox/o1/download", auth))
        assertEquals(200, call("POST", "/v1/transfer/outbox/o1/ack", auth).first)
        assertEquals(404, call("POST", "/v1/transfer/outbox/o1/ack", auth).first)
        assertFalse(payload.exists())
    }
}
