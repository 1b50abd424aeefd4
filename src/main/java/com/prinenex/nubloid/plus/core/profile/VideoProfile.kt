/*
 * Holds one profile's id, label, frame size, bitrate in Mbps, frame rate and codec, serializable
 * with kotlinx.
 */
package com.prinenex.nubloid.plus.core.profile

import kotlinx.serialization.Serializable

@Serializable
data class VideoProfile(
    val id: String,
    val label: String,
    val width: Int,
    val height: Int,
    val bitrateMbps: Int,
    val fps: Int,
    val codec: VideoCodec,
)
