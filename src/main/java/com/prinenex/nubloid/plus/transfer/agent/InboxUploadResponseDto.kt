package com.prinenex.nubloid.plus.transfer.agent

import kotlinx.serialization.Serializable

/**
 * Private, so visible only in this file; each saved entry uses InboxSavedFileDto.
 */
@Serializable
private data class InboxUploadResponseDto(
    val ok: Boolean,
    val saved: List<InboxSavedFileDto>,
)
