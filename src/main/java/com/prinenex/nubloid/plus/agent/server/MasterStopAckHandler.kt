package com.prinenex.nubloid.plus.agent.server

import android.util.Log
import com.prinenex.nubloid.plus.agent.runtime.AgentRuntime
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import java.time.Instant

class MasterStopAckHandler(
    private val server: AgentServer
) {
    suspend fun handle(context: PipelineContext<Unit, ApplicationCall>) {
        val call = context.call

        // Stop here if a master session is active and this call is not authorized for it.
        if (!server.ensureAuthorizedIfSessionActive(call)) return

        // The master has seen the stop request: clear it and tell whether one was pending.
        val wasRequested = AgentRuntime.stopRequested.getAndSet(false)
        AgentRuntime.stopRequestedAtMs.set(0L)

        Log.i("AgentServer", "Master STOP-ACK (stopRequested=$wasRequested)")

        call.respond(
            AgentServer.StopAckDto(
                ok = true,
                stopRequested = wasRequested,
                ts = Instant.now().toString()
            )
        )
    }
}
