/*
 * Maps a file's display name to a transfer category and decides whether its extension is on a
 * block list. Both public methods derive the extension through extOf, and classify checks the
 * document, image, audio and video sets in turn, returning OTHER when none match.
 */
package com.prinenex.nubloid.plus.transfer.policy

import com.prinenex.nubloid.plus.transfer.model.TransferCategory

import java.util.Locale

/**
 * Classifies and blocks files by extension (lowercase, no dot).
 */
object TransferFilePolicy {

    /** Executables, installers, and script types that must not be sent. */
    private val blockedExt: Set<String> = setOf(
        "exe", "msi", "com", "bat", "cmd", "ps1", "vbs", "js", "jar", "apk", "aab",
    )

    private val docExt = setOf(
        "pdf", "txt", "rtf", "csv", "md", "doc", "docx", "dot", "dotx", "xls", "xlsx", "xlt", "xltx",
        "ppt", "pptx", "pot", "potx", "odt", "ods", "odp",
    )
    private val imageExt = setOf("jpg", "jpeg", "png", "webp", "gif", "bmp", "heic", "heif")
    private val audioExt = setOf("mp3", "m4a", "aac", "wav", "ogg", "flac", "opus")
    private val videoExt = setOf("mp4", "mkv", "webm", "mov", "avi", "3gp")

    fun isBlockedByName(displayName: String): Boolean {
        val ext = extOf(displayName)
        return ext.isNotEmpty() && ext in blockedExt
    }

    fun classify(displayName: String, mime: String? = null): TransferCategory {
        val ext = extOf(displayName)
        if (ext.isNotEmpty() && ext in docExt) return TransferCategory.DOCUMENTS
        if (ext.isNotEmpty() && ext in imageExt) return TransferCategory.IMAGES
        if (ext.isNotEmpty() && ext in audioExt) return TransferCategory.AUDIO
        if (ext.isNotEmpty() && ext in videoExt) return TransferCategory.VIDEO
        return TransferCategory.OTHER
    }

    private fun extOf(name: String): String {
        val i = name.lastIndexOf('.')
        // A dot at index 0, as in ".bashrc", or at the very end, as in "report.", yields an empty
        // extension.
        if (i <= 0 || i >= name.length - 1) return ""
        // For "Scan.PDF " this gives "pdf"; Locale.US keeps lowercasing independent of the device
        // locale.
        return name.substring(i + 1).lowercase(Locale.US).trim()
    }
}
