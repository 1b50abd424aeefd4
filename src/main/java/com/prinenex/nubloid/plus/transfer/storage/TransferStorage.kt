/*
 * Maps each transfer category to a folder under Nubloid/Inbox or Nubloid/Outbox in the app's
 * documents directory, creating folders as paths are requested. Names pass through
 * FileNameSanitizer before use. Each side offers a temp path, built from the sanitized name, a
 * random UUID and ".part", and a final path that does not yet exist in the same category folder,
 * numbered when the plain name is taken. Inbox and outbox methods mirror each other and differ
 * only in the root folder.
 */
package com.prinenex.nubloid.plus.transfer.storage

import android.content.Context
import android.os.Environment
import com.prinenex.nubloid.plus.transfer.model.TransferCategory
import java.io.File
import java.util.UUID

object TransferStorage {
    /**
     * Resulting layout is <documents>/Nubloid/Inbox/<folderName> and
     * <documents>/Nubloid/Outbox/<folderName>.
     */
    private const val ROOT_DIR = "Nubloid"
    private const val INBOX_DIR = "Inbox"
    private const val OUTBOX_DIR = "Outbox"

    fun inboxRootDir(ctx: Context): File {
        return File(File(appDocumentsDir(ctx), ROOT_DIR), INBOX_DIR).also { ensureDir(it) }
    }

    fun outboxRootDir(ctx: Context): File {
        return File(File(appDocumentsDir(ctx), ROOT_DIR), OUTBOX_DIR).also { ensureDir(it) }
    }

    fun inboxCategoryDir(ctx: Context, category: TransferCategory): File {
        val inbox = File(File(appDocumentsDir(ctx), ROOT_DIR), INBOX_DIR)
        return File(inbox, category.folderName).also { ensureDir(it) }
    }

    fun ensureAllInboxDirs(ctx: Context) {
        TransferCategory.values().forEach { cat ->
            inboxCategoryDir(ctx, cat)
        }
    }

    /**
     * Only builds the path and does not create the file. The UUID keeps two transfers of the same
     * name apart, e.g. "a.txt.<uuid>.part".
     */
    fun createIncomingTempFile(ctx: Context, category: TransferCategory, originalName: String): File {
        val safeName = FileNameSanitizer.sanitize(originalName)
        val dir = inboxCategoryDir(ctx, category)
        val prefix = "$safeName."
        return File(dir, "$prefix${UUID.randomUUID()}.part")
    }

    /**
     * Existence is checked only at call time, and nothing is created here. The loop runs until a
     * free number turns up.
     */
    fun resolveFinalFile(ctx: Context, category: TransferCategory, desiredName: String): File {
        val safeName = FileNameSanitizer.sanitize(desiredName)
        val dir = inboxCategoryDir(ctx, category)
        val first = File(dir, safeName)
        if (!first.exists()) return first
        // With dot > 0, names that start with a dot stay whole. If "photo.jpg" is taken, this
        // yields "photo (1).jpg", then "photo (2).jpg". For ".env" it yields ".env (1)".
        val dot = safeName.lastIndexOf('.')
        val base = if (dot > 0) safeName.substring(0, dot) else safeName
        val ext = if (dot > 0) safeName.substring(dot) else ""
        var i = 1
        while (true) {
            val candidate = File(dir, "$base ($i)$ext")
            if (!candidate.exists()) return candidate
            i += 1
        }
    }

    fun outboxCategoryDir(ctx: Context, category: TransferCategory): File {
        val outbox = File(File(appDocumentsDir(ctx), ROOT_DIR), OUTBOX_DIR)
        return File(outbox, category.folderName).also { ensureDir(it) }
    }

    fun ensureAllOutboxDirs(ctx: Context) {
        TransferCategory.values().forEach { cat ->
            outboxCategoryDir(ctx, cat)
        }
    }

    fun createOutgoingTempFile(ctx: Context, category: TransferCategory, originalName: String): File {
        val safeName = FileNameSanitizer.sanitize(originalName)
        val dir = outboxCategoryDir(ctx, category)
        val prefix = "$safeName."
        return File(dir, "$prefix${UUID.randomUUID()}.part")
    }

    /**
     * Same numbering as resolveFinalFile, applied to the Outbox category folder.
     */
    fun resolveFinalOutgoingFile(ctx: Context, category: TransferCategory, desiredName: String): File {
        val safeName = FileNameSanitizer.sanitize(desiredName)
        val dir = outboxCategoryDir(ctx, category)
        val first = File(dir, safeName)
        if (!first.exists()) return first
        val dot = safeName.lastIndexOf('.')
        val base = if (dot > 0) safeName.substring(0, dot) else safeName
        val ext = if (dot > 0) safeName.substring(dot) else ""
        var i = 1
        while (true) {
            val candidate = File(dir, "$base ($i)$ext")
            if (!candidate.exists()) return candidate
            i += 1
        }
    }

    private fun appDocumentsDir(ctx: Context): File {
        // getExternalFilesDir returns null when shared storage is unavailable, so an internal
        // Documents folder is used instead.
        val docs = ctx.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: File(ctx.filesDir, "Documents")
        ensureDir(docs)
        return docs
    }

    /**
     * mkdirs also creates missing parents, and its result is not checked.
     */
    private fun ensureDir(dir: File) {
        if (!dir.exists()) dir.mkdirs()
    }
}
