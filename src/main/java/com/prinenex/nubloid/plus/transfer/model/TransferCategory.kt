/*
 * Enumerates the transfer categories, each paired with a folder name and serializable with
 * kotlinx.serialization.
 */
package com.prinenex.nubloid.plus.transfer.model

import kotlinx.serialization.Serializable

@Serializable
enum class TransferCategory(val folderName: String) {
    DOCUMENTS("Documentos"),
    IMAGES("Imagens"),
    AUDIO("Audio"),
    VIDEO("Video"),
    OTHER("Outros")
}
