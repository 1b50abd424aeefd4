package com.prinenex.nubloid.plus.transfer.agent

import kotlinx.serialization.Serializable

/**
 * Internal like InboxSavedFileDto, which each saved entry uses.
 */
@Serializable
internal data class InboxUploadResponseDto(
    val ok: Boolean,
    val saved: List<InboxSavedFileDto>,
)
