package com.prinenex.nubloid.plus.agent.server

import android.os.SystemClock
import android.util.Log
import com.prinenex.nubloid.plus.agent.runtime.AgentRuntime
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import java.time.Instant

class MasterDisconnectHandler(
    private val server: AgentServer
) {
    suspend fun handle(context: PipelineContext<Unit, ApplicationCall>) {
        val call = context.call

        // Stop here if a master session is active and this call is not authorized for it.
        if (!server.ensureAuthorizedIfSessionActive(call)) return

        // A missing or unreadable body falls back to the defaults below
        val body = runCatching { call.receive<AgentServer.DisconnectDto>() }.getOrNull()
        val reason = body?.reason?.takeIf { it.isNotBlank() } ?: "unknown"
        val shouldStop = body?.stopAgent ?: true

        // Clear master session state
        AgentRuntime.clearMasterState()

        // Open a short attach window
        if (server.config.requireAuth) {
            val now = SystemClock.elapsedRealtime()
            AgentRuntime.connectArmedUntilMs.set(now + AgentServer.REARM_AFTER_DISCONNECT_MS)
        }

        Log.i("AgentServer", "Master DISCONNECT (reason=$reason, stopAgent=$shouldStop)")

        call.respond(
            AgentServer.MasterDto(
                ok = true,
                masterConnected = false,
                ts = Instant.now().toString()
            )
        )

        if (shouldStop) {
            server.requestStopAgentAsync("disconnect:$reason", false)
        }
    }
}
