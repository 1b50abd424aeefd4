/*
 * A serializable wrapper that carries the outbox items as one list field.
 */
package com.prinenex.nubloid.plus.transfer.agent

import kotlinx.serialization.Serializable

@Serializable
data class TransferOutboxListDto(
    val items: List<TransferOutboxItemDto>
)
