/*
 * Takes content shared into the app and adds it to the Nublóid outbox, then creates a Wi‑Fi offer
 * for it. On an IO thread, URIs are read from ClipData, or from EXTRA_STREAM when ClipData has
 * none; if there are no URIs, EXTRA_TEXT is used instead. Each file is checked by name and
 * reported size, copied in one streaming pass that also computes its SHA-256, moved to its final
 * outbox path and described by a TransferOutboxMeta. Back on the main thread,
 * TransferWifiRuntime.createOffer receives the ids of all imported items, and its token is shown
 * in a toast. Any rejection or failure shows its own toast, returns null and ends the import, so
 * no offer is made.
 */
package com.prinenex.nubloid.plus.transfer.share

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.prinenex.nubloid.plus.transfer.model.TransferCategory
import com.prinenex.nubloid.plus.transfer.outbox.TransferOutboxIndex
import com.prinenex.nubloid.plus.transfer.outbox.TransferOutboxMeta
import com.prinenex.nubloid.plus.transfer.policy.TransferFilePolicy
import com.prinenex.nubloid.plus.transfer.policy.TransferLimits
import com.prinenex.nubloid.plus.transfer.storage.TransferStorage
import com.prinenex.nubloid.plus.transfer.wifi.TransferWifiRuntime
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Has no UI of its own: every path through onCreate ends in finish(), and the user only sees
 * toasts.
 */
class TransferShareActivity : ComponentActivity() {

    /**
     * id is the random UUID stored as transferId in the outbox meta; onCreate passes these ids to
     * createOffer.
     */
    private data class ImportedItem(val id: String, val displayName: String)

    /**
     * Only a six-digit token is split for reading, e.g. " 123456 " becomes "123 - 456"; "12345" or
     * "ab1234" is returned trimmed and otherwise unchanged.
     */
    private fun formatTokenForHumans(token: String): String {
        val t = token.trim()
        return if (t.length == 6 && t.all { it.isDigit() }) {
            "${t.substring(0, 3)} - ${t.substring(3, 6)}"
        } else {
            t
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = this.intent
        if (intent == null) {
            finish()
            return
        }

        // The copy runs on Dispatchers.IO inside lifecycleScope, so it is cancelled if the
        // activity is destroyed, and the toasts after withContext run on the main thread.
        lifecycleScope.launch {
            val importedItems = withContext(Dispatchers.IO) {
                handleShareIntent(intent)
            }

            // A null result means handleShareIntent already showed its own toast. An empty
            // list gets the "Nada para importar." toast here instead.
            if (importedItems.isNullOrEmpty()) {
                if (importedItems != null) {
                    Toast.makeText(this@TransferShareActivity, "Nada para importar.", Toast.LENGTH_SHORT).show()
                }
                finish()
                return@launch
            }

            Toast.makeText(this@TransferShareActivity, "Adicionado à Outbox do Nublóid.", Toast.LENGTH_SHORT).show()

            // The ids are passed in import order, so the offer covers every item imported from
            // this one share.
            val offer = TransferWifiRuntime.createOffer(
                applicationContext,
                importedItems.map { it.id }
            )

            Toast.makeText(
                this@TransferShareActivity,
                "Código Nubloid: ${formatTokenForHumans(offer.token)} (válido por ${offer.ttlSec}s)",
                Toast.LENGTH_LONG
            ).show()
            finish()
        }
    }

    private fun extractUris(intent: Intent): List<Uri> {
        // An intent without an action yields no URIs, even when it carries ClipData.
        val action = intent.action ?: return emptyList()

        // ClipData primeiro
        val clipUris = buildList {
            // ClipData is read first; items without a URI, such as text-only clips, are skipped,
            // and if any URI is found, EXTRA_STREAM is not read at all.
            intent.clipData?.let { clip ->
                for (i in 0 until clip.itemCount) {
                    clip.getItemAt(i)?.uri?.let { add(it) }
                }
            }
        }
        if (clipUris.isNotEmpty()) return clipUris

        return when (action) {
            Intent.ACTION_SEND -> {
                val uri = getParcelableExtraCompat(intent, Intent.EXTRA_STREAM, Uri::class.java)
                if (uri != null) listOf(uri) else emptyList()
            }

            // SEND_MULTIPLE carries its URIs as a Parcelable ArrayList under the same EXTRA_STREAM
            // key that SEND uses for a single Uri.
            Intent.ACTION_SEND_MULTIPLE -> {
                val uris = getParcelableArrayListExtraCompat(intent, Intent.EXTRA_STREAM, Uri::class.java)
                if (uris != null) uris.toList() else emptyList()
            }

            else -> emptyList()
        }
    }

    /**
     * Returns the provider's display name and byte size, falling back to "arquivo" and null when
     * either is unavailable.
     */
    private fun queryNameAndSize(cr: ContentResolver, uri: Uri): Pair<String, Long?> {
        var name = "arquivo"
        var size: Long? = null

        val projection = arrayOf(
            OpenableColumns.DISPLAY_NAME,
            OpenableColumns.SIZE
        )

        // query may return null or be refused by the provider; the defaults "arquivo" and a null
        // size are then kept, and the copy below reports a refused read.
        runCatching { cr.query(uri, projection, null, null, null) }.getOrNull()?.use { c ->
            if (c.moveToFirst()) {
                // getColumnIndex returns -1 when the provider leaves the column out, so each
                // column is read only if it is present.
                val iName = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (iName >= 0) name = c.getString(iName) ?: name

                val iSize = c.getColumnIndex(OpenableColumns.SIZE)
                // The isNull check keeps an unreported size as null instead of getLong's 0, so the
                // streaming limit still applies to it.
                if (iSize >= 0 && !c.isNull(iSize)) size = c.getLong(iSize)
            }
        }

        return name to size
    }

    /**
     * Bloqueio leve pelo tamanho informado pelo provider.
     * Se size == null, NÃO bloqueia aqui (durante a cópia a gente aborta se passar do limite).
     */
    private fun isTooLargeKnownSize(size: Long?): Boolean {
        // A null size never blocks here; the byte count in the copy loop is what stops
        // unknown-size content.
        return size != null && size > TransferLimits.MAX_FILE_BYTES
    }

    private fun toLocalFileName(raw: String): String {
        // Strips NUL characters, keeps only the text after the last '/' and trims it, so
        // "../x/report.pdf" becomes "report.pdf" and "", "." or ".." become "arquivo".
        val base = raw.replace("\u0000", "").substringAfterLast('/').trim()
        return if (base.isBlank() || base == "." || base == "..") "arquivo" else base
    }

    private fun sha256Hex(bytes: ByteArray): String {
        // Each byte is written as two lowercase hex digits; the formatter adds 256 to negative
        // bytes, so -1 becomes "ff", and a 32-byte digest gives 64 characters.
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) sb.append(String.format(Locale.US, "%02x", b))
        return sb.toString()
    }

    private fun toast(msg: String) {
        // handleShareIntent runs on the IO dispatcher, so the toast is posted to the UI thread.
        runOnUiThread {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Returns a non-empty list on success; every rejection shows a toast and returns null, which
     * onCreate treats as already reported.
     */
    private fun handleShareIntent(intent: Intent): List<ImportedItem>? {
        val uris = extractUris(intent)
        // Shared text is used only when no URI was found, and it always becomes a single item.
        if (uris.isEmpty()) {
            val text = intent.getStringExtra(Intent.EXTRA_TEXT)
            if (!text.isNullOrBlank()) {
                return importSharedText(text)?.let { listOf(it) }
            }
            toast("Nada para importar.")
            return null
        }

        // The file count is checked before anything is copied, so an oversized batch leaves
        // nothing in the outbox.
        if (uris.size > TransferLimits.MAX_FILES_PER_TRANSFER) {
            toast("Muitos arquivos. Limite: 20.")
            return null
        }

        // Outbox directories must exist before createOutgoingTempFile is called below.
        TransferStorage.ensureAllOutboxDirs(this)

        val imported = ArrayList<ImportedItem>(uris.size)

        for (uri in uris) {
            // A file URI into this app's own data folder would copy its private files out.
            if (uri.scheme == ContentResolver.SCHEME_FILE && File(uri.path.orEmpty()).canonicalFile.startsWith(dataDir.canonicalFile)) {
                toast("Bloqueado: arquivo interno do Nubloid.")
                return null
            }
            // The MIME type may be null; it is passed as is to classify and stored in the meta.
            val mime = contentResolver.getType(uri)
            val (rawName, sizeKnown) = queryNameAndSize(contentResolver, uri)
            val name = toLocalFileName(rawName)

            if (TransferFilePolicy.isBlockedByName(name)) {
                toast("Bloqueado pelo tipo do arquivo: $name")
                return null
            }

            if (isTooLargeKnownSize(sizeKnown)) {
                toast("Arquivo grande demais: $name (limite 200 MB).")
                return null
            }

            val category = TransferFilePolicy.classify(name, mime)

            // Cópia em streaming para o temporário, com hash, e depois rename para o final
            val tmp: File = TransferStorage.createOutgoingTempFile(this, category, name)
            // A new digest is created for each file, so hashes never mix across items.
            val md = MessageDigest.getInstance("SHA-256")

            try {
                var written = 0L
                // A null stream falls through to the elvis throw, which the catch turns into a
                // toast and a null result.
                contentResolver.openInputStream(uri)?.use { input ->
                    FileOutputStream(tmp).use { out ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            val n = input.read(buffer)
                            // read returns -1 at end of stream, which ends the loop.
                            if (n <= 0) break
                            written += n.toLong()
                            // The limit is checked before the chunk is written, so the temp file
                            // never holds more bytes than the limit.
                            if (written > TransferLimits.MAX_FILE_BYTES) {
                                throw IllegalStateException("Arquivo excedeu o limite de 200 MB durante cópia.")
                            }
                            md.update(buffer, 0, n)
                            out.write(buffer, 0, n)
                        }
                        out.flush()
                    }
                } ?: throw IllegalStateException("Não foi possível abrir o conteúdo compartilhado.")

                // The final name is resolved only after a complete copy, so a failed copy never
                // creates it.
                val finalFile = TransferStorage.resolveFinalOutgoingFile(this, category, name)

                // Move/rename para o arquivo final
                if (!tmp.renameTo(finalFile)) {
                    // fallback: se rename falhar por algum motivo, tenta copiar e apagar
                    tmp.copyTo(finalFile, overwrite = false)
                    tmp.delete()
                }

                // The digest covers exactly the bytes counted in written, because update and write
                // use the same slice of the buffer.
                val sha = sha256Hex(md.digest())
                val transferId = UUID.randomUUID().toString()

                val meta = TransferOutboxMeta(
                    transferId,
                    name,
                    finalFile.name,
                    category,
                    mime,
                    written,
                    sha,
                    System.currentTimeMillis()
                )
                // The meta records the original display name next to the on-disk name, which may
                // differ from it.
                TransferOutboxIndex.writeMeta(finalFile, meta)

                imported.add(ImportedItem(id = transferId, displayName = name))
            } catch (t: Throwable) {
                // Limpeza best-effort do temporário
                try { tmp.delete() } catch (_: Throwable) {}

                // After a successful rename the temp file no longer exists, so deleting it does
                // nothing.
                toast("Falha ao importar: ${t.message ?: "erro"}")
                return null
            }
        }

        return imported
    }

    private fun importSharedText(text: String): ImportedItem? {
        return try {
            TransferStorage.ensureAllOutboxDirs(this)

            // The millisecond timestamp keeps names from repeated text shares apart.
            val name = "texto_compartilhado_${System.currentTimeMillis()}.txt"
            val category = TransferCategory.DOCUMENTS

            val bytes = text.toByteArray(Charsets.UTF_8)
            // The limit applies to UTF-8 bytes, not characters; for example "ção" is 3 characters
            // but 5 bytes.
            if (bytes.size > TransferLimits.MAX_FILE_BYTES) {
                toast("Texto grande demais.")
                return null
            }

            val tmp = TransferStorage.createOutgoingTempFile(this, category, name)
            tmp.writeBytes(bytes)

            val final = TransferStorage.resolveFinalOutgoingFile(this, category, name)
            if (!tmp.renameTo(final)) {
                tmp.copyTo(final, overwrite = false)
                tmp.delete()
            }

            // The hash and the stored size come from the same byte array that was written to the
            // temp file.
            val sha = sha256Hex(MessageDigest.getInstance("SHA-256").digest(bytes))
            val transferId = UUID.randomUUID().toString()

            val meta = TransferOutboxMeta(
                transferId,
                name,
                final.name,
                category,
                "text/plain",
                bytes.size.toLong(),
                sha,
                System.currentTimeMillis()
            )
            TransferOutboxIndex.writeMeta(final, meta)

            ImportedItem(id = transferId, displayName = name)
        } catch (t: Throwable) {
            // Any failure, including a rename fallback that hits an existing file, is shown as a
            // toast and returns null.
            toast("Falha ao importar texto: ${t.message ?: "erro"}")
            null
        }
    }

    // ---- Helpers API 33+ ----
    private fun <T : android.os.Parcelable> getParcelableExtraCompat(intent: Intent, key: String, clazz: Class<T>): T? {
        // On API 33 and later the typed getter is used; older versions fall back to the deprecated
        // untyped call.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(key, clazz)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<android.os.Parcelable>(key) as? T
        }
    }

    /**
     * Same version split as above, for the list form used by SEND_MULTIPLE.
     */
    private fun <T : android.os.Parcelable> getParcelableArrayListExtraCompat(intent: Intent, key: String, clazz: Class<T>): ArrayList<T>? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableArrayListExtra(key, clazz)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableArrayListExtra(key)
        }
    }
}
