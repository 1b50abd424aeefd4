/*
 * Lists the two codecs a video profile can use, serializable with kotlinx.
 */
package com.prinenex.nubloid.plus.core.profile

import kotlinx.serialization.Serializable

@Serializable
enum class VideoCodec { H264, H265 }
