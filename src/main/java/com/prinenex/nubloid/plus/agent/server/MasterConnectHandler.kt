/*
 * Accepts a master's connect request and records it as the single active session in the shared
 * AgentRuntime state. The checks run in order: 409 if a master is already connected, 401 if auth
 * is required and the connect window is not armed, then 401 if the bearer token or session id is
 * missing. On success it stores both values, marks the master connected, and stamps the last-seen
 * time. It also closes the window, so a later request needs it armed again.
 */
package com.prinenex.nubloid.plus.agent.server

import android.os.SystemClock
import android.util.Log
import com.prinenex.nubloid.plus.agent.runtime.AgentRuntime
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import java.time.Instant

class MasterConnectHandler(
    private val server: AgentServer
) {
    suspend fun handle(context: PipelineContext<Unit, ApplicationCall>) {
        val call = context.call

        // Already connected => conflict (single master)
        if (AgentRuntime.masterConnected.get()) {
            call.respond(HttpStatusCode.Conflict)
            return
        }

        // If auth required, require the window to be armed
        if (server.config.requireAuth) {
            val now = SystemClock.elapsedRealtime()
            val until = AgentRuntime.connectArmedUntilMs.get()
            // Zero means never armed, and the end is inclusive: with until=5000, now=5000 is armed
            // and now=5001 is expired.
            val armed = until > 0 && now <= until
            if (!armed) {
                Log.w("AgentServer", "Master CONNECT denied: requireAuth=true but connect window not armed/expired.")
                call.respond(HttpStatusCode.Unauthorized)
                return
            }
        }

        // Always require token + sessionId
        val token = server.extractBearerToken(call)
        if (token == null) {
            call.respond(HttpStatusCode.Unauthorized)
            return
        }

        val sessionId = server.extractSessionId(call)
        if (sessionId == null) {
            call.respond(HttpStatusCode.Unauthorized)
            return
        }

        // Both values are stored before the connected flag is raised.
        AgentRuntime.masterToken.set(token)
        AgentRuntime.masterSessionId.set(sessionId)

        AgentRuntime.masterConnected.set(true)
        AgentRuntime.masterLastSeenMs.set(SystemClock.elapsedRealtime())

        // Once accepted, close the connect window.
        AgentRuntime.connectArmedUntilMs.set(0L)

        Log.i("AgentServer", "Master CONNECT (token+sessionId set)")

        call.respond(
            AgentServer.MasterDto(
                ok = true,
                masterConnected = true,
                ts = Instant.now().toString()
            )
        )
    }
}
