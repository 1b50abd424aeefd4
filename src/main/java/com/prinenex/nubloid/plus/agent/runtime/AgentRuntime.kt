package com.prinenex.nubloid.plus.agent.runtime

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * Estado compartilhado do Agent (servidor, watchdog, AgentService e a tela de controle).
 *
 * Os tempos em ms vêm de SystemClock.elapsedRealtime(), exceto onde o nome diz outra coisa.
 */
object AgentRuntime {
    val isRunning = AtomicBoolean(false)

    val masterConnected = AtomicBoolean(false)
    val masterLastSeenMs = AtomicLong(0L)
    val masterToken = AtomicReference<String?>(null)
    val masterSessionId = AtomicReference<String?>(null)

    // Até quando um POST /v1/master/connect é aceito (0 = janela fechada).
    val connectArmedUntilMs = AtomicLong(0L)

    // Parar com Master conectado: o Master vê o pedido em /v1/state e confirma em /v1/master/stop-ack.
    val stopRequested = AtomicBoolean(false)
    val stopRequestedAtMs = AtomicLong(0L)

    // ACTION_USER_PRESENT contados enquanto o Agent roda.
    val userPresentSeq = AtomicLong(0L)
    val userPresentAtMs = AtomicLong(0L)

    /** Esquece o Master: token, session id, conectado e último contato. */
    fun clearMasterState() {
        masterToken.set(null)
        masterSessionId.set(null)
        masterConnected.set(false)
        masterLastSeenMs.set(0L)
    }
}
