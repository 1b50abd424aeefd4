/*
 * Models the messages as one sealed, serializable hierarchy with three kinds: a hello carrying
 * protocol version and timestamp, a device description, and a list of video profiles.
 */
package com.prinenex.nubloid.plus.agent.ws

import com.prinenex.nubloid.plus.agent.device.DeviceInfo
import com.prinenex.nubloid.plus.core.profile.VideoProfile
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class WsMessage {
    /**
     * Each subclass defaults this to the same string as its SerialName, so callers construct a
     * message from its payload fields alone.
     */
    abstract val type: String

    @Serializable @SerialName("hello")
    data class Hello(
        override val type: String = "hello",
        val protocolVersion: Int,
        val ts: String,
    ) : WsMessage()

    @Serializable @SerialName("device")
    data class Device(
        override val type: String = "device",
        val payload: DeviceInfo,
    ) : WsMessage()

    @Serializable @SerialName("profiles")
    data class Profiles(
        override val type: String = "profiles",
        val payload: List<VideoProfile>,
    ) : WsMessage()
}
