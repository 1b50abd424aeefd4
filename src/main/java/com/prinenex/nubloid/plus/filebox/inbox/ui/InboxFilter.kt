package com.prinenex.nubloid.plus.filebox.inbox.ui

import com.prinenex.nubloid.plus.filebox.provider.inbox.domain.OpenWithNativeResolver

/**
 * Filtro por tipo de arquivo. The labels are the reserved folder names of FileBoxInboxRepository;
 * a file's kind comes from its MIME through OpenWithNativeResolver.kindForMime.
 */
enum class InboxFilter(val label: String) {
    ALL("Todos"),
    IMAGES("Imagens"),
    DOCUMENTS("Documentos"),
    VIDEOS("Vídeos"),
    AUDIO("Áudio"),
    APK("APK"),
    OTHER("Outros");

    fun matches(mime: String?): Boolean = this == ALL || this == when (OpenWithNativeResolver.kindForMime(mime)) {
        OpenWithNativeResolver.Kind.IMAGES -> IMAGES
        OpenWithNativeResolver.Kind.VIDEOS -> VIDEOS
        OpenWithNativeResolver.Kind.AUDIO -> AUDIO
        OpenWithNativeResolver.Kind.PDF, OpenWithNativeResolver.Kind.DOCS -> DOCUMENTS
        OpenWithNativeResolver.Kind.APK -> APK
        OpenWithNativeResolver.Kind.OTHER -> OTHER
    }
}
