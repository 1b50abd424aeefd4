/*
 * Manages the inbox tree on local storage under the root that TransferStorage supplies: listing,
 * creating, deleting and moving files and folders. Folder names are compared, after trimming,
 * lowercasing and stripping accents, against a fixed reserved set; reserved folders are left out
 * of folder listings and refused by create, delete and move. Delete and move canonicalize paths,
 * then require the target path to start with the root path. Moves try a rename first and fall back
 * to a stream copy followed by deleting the source. Name clashes get " (n)" appended, and most
 * failures come back as false or null rather than exceptions.
 */
package com.prinenex.nubloid.plus.filebox.provider.data

import android.content.Context
import android.webkit.MimeTypeMap
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFileEntry
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFolderEntry
import com.prinenex.nubloid.plus.transfer.storage.TransferStorage
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.Normalizer
import java.util.Locale

object FileBoxInboxRepository {

    fun inboxRootDir(ctx: Context): File = TransferStorage.inboxRootDir(ctx)

    /**
     * Entries are matched against normalizeName output, so they must stay lowercase and without
     * accents.
     */
    private val RESERVED_FOLDER_NAMES = setOf(
        "todos",
        "imagens",
        "documentos",
        "videos",
        "video",
        "audio",
        "apk",
        "outros",
    )

    /**
     * Lowercases, splits accented letters with NFD and drops the combining marks, e.g. " Vídeos "
     * becomes "videos", which is reserved.
     */
    private fun normalizeName(raw: String): String {
        val s = raw.trim().lowercase(Locale.getDefault())
        val nfd = Normalizer.normalize(s, Normalizer.Form.NFD)
        return nfd.replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "")
    }

    fun isReservedFolderName(name: String): Boolean {
        return normalizeName(name) in RESERVED_FOLDER_NAMES
    }

    /**
     * Creates the directory if it is missing, keeps only plain files, newest first; a null listing
     * yields an empty list.
     */
    fun listFilesInDir(ctx: Context, dir: File): List<InboxFileEntry> {
        if (!dir.exists()) dir.mkdirs()

        return dir.listFiles()
            ?.filter { it.isFile }
            ?.sortedByDescending { it.lastModified() }
            ?.map { f ->
                InboxFileEntry(
                    file = f,
                    displayName = f.name,
                    lastModifiedUtcMs = f.lastModified(),
                    mime = guessMime(f),
                    sizeBytes = f.length(),
                )
            }
            ?: emptyList()
    }

    /**
     * Returns subdirectories only, minus reserved names, sorted by name ignoring case.
     */
    fun listFolders(ctx: Context, dir: File = inboxRootDir(ctx)): List<InboxFolderEntry> {
        if (!dir.exists()) dir.mkdirs()

        return dir.listFiles()
            ?.filter { it.isDirectory }
            ?.filterNot { isReservedFolderName(it.name) }
            ?.sortedBy { it.name.lowercase(Locale.getDefault()) }
            ?.map { d ->
                InboxFolderEntry(
                    dir = d,
                    displayName = d.name,
                    lastModifiedUtcMs = d.lastModified(),
                )
            }
            ?: emptyList()
    }

    /**
     * Sanitizes first, so the reserved check sees the cleaned name; "a/b" would be created as
     * "a_b", or "a_b (1)" if that already exists.
     */
    fun createFolder(ctx: Context, parentDir: File, requestedName: String): InboxFolderEntry? {
        if (!parentDir.exists()) parentDir.mkdirs()

        val clean = sanitizeFolderName(requestedName)
        if (clean.isBlank()) return null
        if (isReservedFolderName(clean)) return null

        val dir = ensureUniqueDir(parentDir, clean)
        return runCatching {
            // runCatching is inline, so this return leaves createFolder itself with null.
            if (!dir.exists() && !dir.mkdirs()) return null
            InboxFolderEntry(
                dir = dir,
                displayName = dir.name,
                lastModifiedUtcMs = dir.lastModified(),
            )
        }.getOrNull()
    }

    fun deleteFile(entry: InboxFileEntry): Boolean {
        return runCatching { entry.file.delete() }.getOrDefault(false)
    }

    fun deleteFolder(ctx: Context, dir: File): Boolean {
        // If canonicalization throws, the plain path is used instead.
        val root = runCatching { inboxRootDir(ctx).canonicalFile }.getOrNull() ?: inboxRootDir(ctx)
        val target = runCatching { dir.canonicalFile }.getOrNull() ?: dir
        // The root itself and anything whose path doesn't start with the root path are refused.
        if (target == root) return false
        if (!target.absolutePath.startsWith(root.absolutePath)) return false
        if (isReservedFolderName(target.name)) return false
        return runCatching {
            // Keeps deleting after a failure; the result reports whether everything went.
            var ok = true
            // Bottom-up order empties each directory before trying to delete it.
            target.walkBottomUp().forEach { f ->
                if (f.exists() && !f.delete()) ok = false
            }
            ok
        }.getOrDefault(false)
    }

    fun moveFile(ctx: Context, file: File, targetDir: File): Boolean {
        val root = runCatching { inboxRootDir(ctx).canonicalFile }.getOrNull() ?: inboxRootDir(ctx)
        val src = runCatching { file.canonicalFile }.getOrNull() ?: file
        val dst = runCatching { targetDir.canonicalFile }.getOrNull() ?: targetDir

        if (!src.exists() || !src.isFile) return false
        if (!dst.absolutePath.startsWith(root.absolutePath)) return false
        if (isReservedFolderName(dst.name)) return false
        if (!dst.exists()) dst.mkdirs()

        val srcParent = runCatching { src.parentFile?.canonicalFile }.getOrNull()
        // A file already in the destination folder counts as moved without touching it.
        if (srcParent != null && srcParent.absolutePath == dst.absolutePath) return true

        val target = ensureUniqueFile(dst, src.name)
        // If rename fails, the bytes are copied into the unique target instead.
        if (src.renameTo(target)) return true

        return runCatching {
            FileInputStream(src).use { input ->
                FileOutputStream(target).use { output ->
                    input.copyTo(output, 64 * 1024)
                }
            }
            // Whether the source delete succeeds doesn't change the result once the copy has
            // finished.
            runCatching { src.delete() }
            true
        }.getOrDefault(false)
    }

    fun moveFolder(ctx: Context, dir: File, targetDir: File): Boolean {
        val root = runCatching { inboxRootDir(ctx).canonicalFile }.getOrNull() ?: inboxRootDir(ctx)
        val src = runCatching { dir.canonicalFile }.getOrNull() ?: dir
        val dst = runCatching { targetDir.canonicalFile }.getOrNull() ?: targetDir

        if (!src.exists() || !src.isDirectory) return false
        if (isReservedFolderName(src.name)) return false
        if (!dst.absolutePath.startsWith(root.absolutePath)) return false
        if (isReservedFolderName(dst.name)) return false
        // The inbox root itself can't be moved.
        if (src == root) return false
        // A folder can't be moved into itself or one of its own subfolders.
        if (dst == src || dst.absolutePath.startsWith(src.absolutePath + File.separator)) return false
        if (!dst.exists()) dst.mkdirs()

        val srcParent = runCatching { src.parentFile?.canonicalFile }.getOrNull()
        // A folder already inside the destination counts as moved.
        if (srcParent != null && srcParent.absolutePath == dst.absolutePath) return true

        val target = ensureUniqueDir(dst, src.name)
        if (src.renameTo(target)) return true

        // Top-down walking creates each directory before the files inside it; every path is
        // rebuilt relative to src under target.
        return runCatching {
            if (!target.exists()) target.mkdirs()
            val base = src.absolutePath
            src.walkTopDown().forEach { f ->
                val rel = f.absolutePath.removePrefix(base).trimStart(File.separatorChar)
                // The walk's first entry is src itself, whose relative path is empty.
                if (rel.isBlank()) return@forEach
                val out = File(target, rel)
                if (f.isDirectory) {
                    if (!out.exists()) out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    FileInputStream(f).use { input ->
                        FileOutputStream(out).use { output ->
                            input.copyTo(output, 64 * 1024)
                        }
                    }
                }
            }
            // Once everything is copied, the source tree is removed children first, and individual
            // delete failures are ignored.
            src.walkBottomUp().forEach { f -> runCatching { f.delete() } }
            true
        }.getOrDefault(false)
    }

    /**
     * Replaces each of the characters / \ : * ? " < > | with an underscore and keeps at most 80
     * characters, e.g. "a:b?" becomes "a_b_".
     */
    private fun sanitizeFolderName(name: String): String {
        val trimmed = name.trim()
        if (trimmed.isBlank()) return ""
        return trimmed
            .replace("/", "_")
            .replace("\\", "_")
            .replace(":", "_")
            .replace("*", "_")
            .replace("?", "_")
            .replace("\"", "_")
            .replace("<", "_")
            .replace(">", "_")
            .replace("|", "_")
            .take(80)
    }

    /**
     * Tries "name", then "name (1)", "name (2)" and so on; after "name (9999)" it stops and
     * returns that candidate even if it exists.
     */
    private fun ensureUniqueDir(parent: File, desiredName: String): File {
        var candidate = File(parent, desiredName)
        if (!candidate.exists()) return candidate

        var i = 1
        while (candidate.exists()) {
            candidate = File(parent, "$desiredName ($i)")
            i++
            if (i > 9999) break
        }
        return candidate
    }

    /**
     * A blank name becomes "arquivo". The counter goes before the last extension: "report.pdf"
     * becomes "report (1).pdf" and "a.tar.gz" becomes "a.tar (1).gz". A name whose only dot is at
     * the start, like ".env", gets "(1)" after the whole name. The cap is 9999 attempts, as in
     * ensureUniqueDir.
     */
    fun ensureUniqueFile(parent: File, desiredName: String): File {
        val clean = desiredName.trim().ifBlank { "arquivo" }
        var candidate = File(parent, clean)
        if (!candidate.exists()) return candidate

        val dot = clean.lastIndexOf('.')
        val base = if (dot > 0) clean.substring(0, dot) else clean
        val ext = if (dot > 0) clean.substring(dot) else ""

        var i = 1
        while (candidate.exists()) {
            candidate = File(parent, "$base ($i)$ext")
            i++
            if (i > 9999) break
        }
        return candidate
    }

    /**
     * Returns null when there is no dot, the only dot is the first character, or the name ends in
     * a dot; "Photo.JPG" is looked up as "jpg".
     */
    private fun guessMime(f: File): String? {
        val name = f.name
        val idx = name.lastIndexOf('.')
        if (idx <= 0 || idx >= name.length - 1) return null
        val ext = name.substring(idx + 1).lowercase(Locale.US)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
    }
}
