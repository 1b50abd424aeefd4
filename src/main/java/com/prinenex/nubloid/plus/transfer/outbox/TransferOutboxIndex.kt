/*
 * Keeps outbox state as one JSON metadata file beside each payload and rebuilds the index by
 * scanning folders rather than keeping a separate store. Listing and lookup both walk every
 * category folder, parse each file ending in .meta.json, and pair the parsed metadata with the
 * payload named by its safeFileName in that same folder. writeMeta stages the JSON in a .tmp file
 * before swapping it in, and deleteEntry removes both files. Metadata that is unreadable, blank or
 * null is skipped, so such items never appear in results.
 */
package com.prinenex.nubloid.plus.transfer.outbox

import android.content.Context
import com.prinenex.nubloid.plus.transfer.model.TransferCategory
import com.prinenex.nubloid.plus.transfer.storage.TransferStorage
import java.io.File
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

/**
 * Índice (varredura) da outbox.
 *
 * - o estado de cada item fica em um único `<payloadName>.meta.json`.
 * - para listar/consultar, basta varrer a pasta da categoria e ler os metas.
 */
object TransferOutboxIndex {

    data class Entry(
        val id: String,
        val meta: TransferOutboxMeta,
        val payloadFile: File,
        val metaFile: File
    )

    /**
     * Tolerant decoding accepts unknown keys and lenient syntax; null properties are left out when
     * encoding, and defaults are always written.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        explicitNulls = false
        encodeDefaults = true
    }

    fun listAll(ctx: Context): List<Entry> {
        val out = ArrayList<Entry>(64)
        for (cat in TransferCategory.entries) {
            val dir = TransferStorage.outboxCategoryDir(ctx, cat)
            // listFiles returns null when the folder is missing or unreadable, so that category
            // contributes nothing.
            val metas = dir.listFiles { f -> f.isFile && f.name.endsWith(".meta.json", ignoreCase = true) } ?: emptyArray()
            for (mf in metas) {
                val meta = readMetaFileOrNull(mf) ?: continue
                // The payload is resolved from the meta's safeFileName in the meta's own folder,
                // not from the meta file's name.
                val payloadFile = File(mf.parentFile, meta.safeFileName)
                out.add(
                    Entry(
                        id = meta.id,
                        meta = meta,
                        payloadFile = payloadFile,
                        metaFile = mf
                    )
                )
            }
        }
        // Sorts newest first; the sort is stable, so ties keep category order and then listing
        // order.
        return out.sortedByDescending { it.meta.createdAtUtcMs }
    }

    fun findById(ctx: Context, id: String): Entry? {
        // Blank ids return null without scanning, and " abc " is matched as "abc".
        val needle = id.trim()
        if (needle.isEmpty()) return null
        // Varre todas as categorias até achar o id.
        for (cat in TransferCategory.entries) {
            val dir = TransferStorage.outboxCategoryDir(ctx, cat)
            val metas = dir.listFiles { f -> f.isFile && f.name.endsWith(".meta.json", ignoreCase = true) } ?: emptyArray()
            for (mf in metas) {
                val meta = readMetaFileOrNull(mf) ?: continue
                // The first match in category order wins, so later duplicates of the same id are
                // never returned.
                if (meta.id == needle) {
                    val payloadFile = File(mf.parentFile, meta.safeFileName)
                    return Entry(
                        id = meta.id,
                        meta = meta,
                        payloadFile = payloadFile,
                        metaFile = mf
                    )
                }
            }
        }
        return null
    }

    fun writeMeta(payloadFile: File, meta: TransferOutboxMeta) {
        val mf = metaFileForPayload(payloadFile)
        val tmp = File(mf.parentFile, mf.name + ".tmp")
        val txt = json.encodeToString(TransferOutboxMeta.serializer(), meta)
        tmp.writeText(txt, Charsets.UTF_8)
        // Deleting the old meta first lets renameTo work where the target must not already exist.
        if (mf.exists()) mf.delete()
        if (!tmp.renameTo(mf)) {
            // fallback agressivo
            mf.writeText(tmp.readText(Charsets.UTF_8), Charsets.UTF_8)
            tmp.delete()
        }
    }

    /**
     * Exceptions from either delete are swallowed, so the meta is still removed if the payload
     * delete throws.
     */
    fun deleteEntry(entry: Entry) {
        runCatching { entry.payloadFile.delete() }
        runCatching { entry.metaFile.delete() }
    }

    /**
     * For example, report.pdf maps to report.pdf.meta.json.
     */
    private fun metaFileForPayload(payloadFile: File): File =
        File(payloadFile.parentFile, payloadFile.name + ".meta.json")

    /**
     * Read or parse errors, blank text and a JSON null all yield null, which the callers skip.
     */
    private fun readMetaFileOrNull(metaFile: File): TransferOutboxMeta? = runCatching {
        val txt = metaFile.readText(Charsets.UTF_8)
        if (txt.isBlank()) null else json.decodeFromString(TransferOutboxMeta.serializer().nullable, txt)
    }.getOrNull()
}
