/*
 * Reduces any name to one path segment with no separators, "..", reserved or control characters,
 * capped at 150 characters, or returns the fallback.
 */
package com.prinenex.nubloid.plus.transfer.storage

import java.text.Normalizer

object FileNameSanitizer {
    fun sanitize(input: String, fallback: String = "arquivo"): String {
        val trimmed = input.trim()
        if (trimmed.isEmpty()) return fallback
        val normalized = Normalizer.normalize(trimmed, Normalizer.Form.NFKC)
        var s = normalized
            .replace("\\", "_")
            .replace("/", "_")
            .replace("..", "_")

        s = s.replace(Regex("[\\\\/:*?\"<>|]"), "_")
        s = s.replace(Regex("[\\u0000-\\u001F]"), "")
        s = s.replace(Regex("\\s+"), " ").trim()
        if (s.isEmpty()) s = fallback
        if (s.length > 150) s = s.take(150).trim()
        return s
    }
}
