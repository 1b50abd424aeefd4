package com.prinenex.nubloid.plus.agent

/**
 * Onde o AgentServer escuta e se o connect do Master exige a janela armada.
 *
 * bindHost fica em 127.0.0.1: o Master chega por ADB forward, nunca pela rede.
 */
data class AgentConfig(
    val bindHost: String = "127.0.0.1",
    val port: Int = 27193,
    val requireAuth: Boolean = true,
)
