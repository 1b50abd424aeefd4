/*
 * Lets the user decide where content shared into the app should go, and then carries out that
 * choice. The dialog's Windows option hands a copy of the incoming intent to
 * TransferShareActivity. The Files option runs the import on the IO dispatcher. The import
 * collects the shared URIs, or falls back to shared text. Each file is checked by name and size,
 * streamed into a temp file from TransferStorage, and moved into the inbox root under a sanitized,
 * non-colliding name. Any rejection shows a toast through runOnUiThread and stops the batch, and
 * every path ends by finishing the activity.
 */
package com.prinenex.nubloid.plus.filebox.share

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.prinenex.nubloid.plus.transfer.model.TransferCategory
import com.prinenex.nubloid.plus.transfer.policy.TransferFilePolicy
import com.prinenex.nubloid.plus.transfer.policy.TransferLimits
import com.prinenex.nubloid.plus.transfer.share.TransferShareActivity
import com.prinenex.nubloid.plus.transfer.storage.TransferStorage
import com.prinenex.nubloid.plus.ui.theme.NubloidBrand
import com.prinenex.nubloid.plus.ui.theme.NubloidPlusTheme
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Entry point do "Compartilhar com Nubloid".
 *
 * O usuário escolhe o destino dentro do próprio app: Windows, Files ou Cancelar.
 */
class NubloidShareRouterActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val originalIntent = intent
        // With no intent there is nothing to route, so the activity closes before any UI is set.
        if (originalIntent == null) {
            finish()
            return
        }

        setContent {
            NubloidPlusTheme {
                MaterialTheme(
                    colorScheme = NubloidBrand.darkColorScheme,
                    typography = MaterialTheme.typography,
                    shapes = MaterialTheme.shapes
                ) {
                    Surface(
                        modifier = Modifier.fillMaxSize(),
                        color = MaterialTheme.colorScheme.background
                    ) {
                        // Each choice ends the activity: onCancel does so directly, and the other
                        // two finish after forwarding or importing.
                        ShareDecisionDialog(
                            onWindows = { forwardToWindows(originalIntent) },
                            onFiles = { importToInboxAsync(originalIntent) },
                            onCancel = { finish() }
                        )
                    }
                }
            }
        }
    }

    private fun forwardToWindows(original: Intent) {
        try {
            // The copy constructor keeps the action, data, extras and clip data, so the target
            // sees the same shared content; only the component is replaced.
            val intent = Intent(original).apply {
                setClass(this@NubloidShareRouterActivity, TransferShareActivity::class.java)
            }
            startActivity(intent)
            finish()
        } catch (e: Throwable) {
            Toast.makeText(this, "Falha ao encaminhar para Windows: ${e.message ?: "erro"}", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    private fun importToInboxAsync(original: Intent) {
        lifecycleScope.launch {
            // importToInbox does blocking reads and writes, so it runs off the main thread and
            // posts its own toasts back through runOnUiThread.
            val ok = withContext(Dispatchers.IO) {
                importToInbox(original)
            }
            // On false the specific error toast was already shown inside importToInbox, so only
            // success is reported here.
            if (ok) {
                Toast.makeText(this@NubloidShareRouterActivity, "Salvo em Nubloid Files.", Toast.LENGTH_SHORT).show()
            }
            finish()
        }
    }

    private fun importToInbox(intent: Intent): Boolean {
        val uris = extractUris(intent)
        // Shared URIs take precedence, and EXTRA_TEXT is used only when no URI was found.
        if (uris.isEmpty()) {
            val text = intent.getStringExtra(Intent.EXTRA_TEXT)
            if (!text.isNullOrBlank()) return importSharedTextToInbox(text)

            runOnUiThread {
                Toast.makeText(this, "Nada para importar.", Toast.LENGTH_SHORT).show()
            }
            return false
        }

        // The count is checked before anything is written, so a batch over the limit imports
        // nothing.
        if (uris.size > TransferLimits.MAX_FILES_PER_TRANSFER) {
            runOnUiThread {
                Toast.makeText(this, "Muitos arquivos. Limite: 20.", Toast.LENGTH_LONG).show()
            }
            return false
        }

        TransferStorage.ensureAllInboxDirs(this)
        val inboxRoot = TransferStorage.inboxRootDir(this).also { it.mkdirs() }

        // Files are handled in order and earlier ones stay in the inbox when a later one fails.
        // For example, with three URIs where the second is blocked, the first is kept, the third
        // is never read, and the result is false with no success toast.
        for (uri in uris) {
            // A file URI into this app's own data folder would copy its private files out.
            if (uri.scheme == ContentResolver.SCHEME_FILE && File(uri.path.orEmpty()).canonicalFile.startsWith(dataDir.canonicalFile)) {
                runOnUiThread {
                    Toast.makeText(this, "Bloqueado: arquivo interno do Nubloid.", Toast.LENGTH_LONG).show()
                }
                return false
            }
            // The MIME type may be null for providers that do not report one; classify receives it
            // as is.
            val mime = contentResolver.getType(uri)
            val (displayName, size) = queryNameAndSize(contentResolver, uri)

            // queryNameAndSize already substitutes a default for a missing name; this also covers
            // an empty or blank one.
            val safeName = displayName.ifBlank { "arquivo" }
            if (TransferFilePolicy.isBlockedByName(safeName)) {
                runOnUiThread {
                    Toast.makeText(
                        this,
                        "Bloqueado pelo tipo do arquivo: $safeName",
                        Toast.LENGTH_LONG
                    ).show()
                }
                return false
            }

            // An unknown size (null) passes here, and the limit is then enforced while copying.
            if (size != null && size > TransferLimits.MAX_FILE_BYTES) {
                runOnUiThread {
                    Toast.makeText(
                        this,
                        "Arquivo grande demais: $safeName (limite 200 MB).",
                        Toast.LENGTH_LONG
                    ).show()
                }
                return false
            }

            val category = TransferFilePolicy.classify(safeName, mime)
            val tmp = TransferStorage.createIncomingTempFile(this, category, safeName)
            try {
                // A null stream from the resolver is turned into an exception so it goes through
                // the same cleanup and toast as a failed read.
                contentResolver.openInputStream(uri)?.use { input ->
                    tmp.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        var total = 0L
                        while (true) {
                            val n = input.read(buffer)
                            if (n <= 0) break
                            total += n
                            // The running total is checked before the chunk is written, so the
                            // chunk that crosses the limit never reaches the temp file.
                            if (total > TransferLimits.MAX_FILE_BYTES) {
                                throw IllegalStateException("Arquivo excedeu o limite de 200 MB durante cópia.")
                            }
                            output.write(buffer, 0, n)
                        }
                        output.flush()
                    }
                } ?: throw IllegalStateException("Não foi possível abrir o conteúdo compartilhado.")

                // The destination is always the inbox root, whatever category the temp file was
                // created under.
                val dest = uniqueFile(inboxRoot, sanitizeFileName(safeName))
                // When the rename fails, the code copies the file and deletes the original;
                // overwrite = false makes copyTo throw if dest already exists, which lands in the
                // catch below.
                if (!tmp.renameTo(dest)) {
                    tmp.copyTo(dest, overwrite = false)
                    tmp.delete()
                }
            } catch (e: Throwable) {
                // runCatching keeps a failed delete from replacing the original error in the
                // toast.
                runCatching { tmp.delete() }
                runOnUiThread {
                    Toast.makeText(this, "Falha ao importar: ${e.message ?: "erro"}", Toast.LENGTH_LONG).show()
                }
                return false
            }
        }

        return true
    }

    /**
     * Saves shared text as a new .txt file in the inbox, using the same temp-then-move steps as
     * file imports.
     */
    private fun importSharedTextToInbox(text: String): Boolean {
        return try {
            TransferStorage.ensureAllInboxDirs(this)
            val inboxRoot = TransferStorage.inboxRootDir(this).also { it.mkdirs() }

            // The name carries the current time in milliseconds and always ends in .txt, so the
            // file is treated as a document.
            val safeName = "texto_compartilhado_${System.currentTimeMillis()}.txt"
            val bytes = text.toByteArray(Charsets.UTF_8)
            // The limit applies to the UTF-8 byte count, not the character count; a character
            // outside ASCII takes two to four bytes.
            if (bytes.size > TransferLimits.MAX_FILE_BYTES) {
                runOnUiThread {
                    Toast.makeText(this, "Texto grande demais.", Toast.LENGTH_LONG).show()
                }
                return false
            }

            val tmp = TransferStorage.createIncomingTempFile(
                this,
                TransferCategory.DOCUMENTS,
                safeName
            )
            tmp.writeBytes(bytes)

            val dest = uniqueFile(inboxRoot, sanitizeFileName(safeName))
            if (!tmp.renameTo(dest)) {
                tmp.copyTo(dest, overwrite = false)
                tmp.delete()
            }
            true
        } catch (e: Throwable) {
            runOnUiThread {
                Toast.makeText(this, "Falha ao importar texto: ${e.message ?: "erro"}", Toast.LENGTH_LONG).show()
            }
            false
        }
    }

    private fun extractUris(intent: Intent): List<Uri> {
        // An intent without an action yields no URIs, even if it carries clip data.
        val action = intent.action ?: return emptyList()

        val out = ArrayList<Uri>()

        intent.clipData?.let { clip ->
            for (i in 0 until clip.itemCount) {
                // Clip items without a URI, such as text-only items, are skipped.
                clip.getItemAt(i)?.uri?.let(out::add)
            }
        }
        // When clip data supplied any URI, EXTRA_STREAM is not consulted.
        if (out.isNotEmpty()) return out

        if (action == Intent.ACTION_SEND) {
            val uri = getParcelableExtraCompat(intent, Intent.EXTRA_STREAM, Uri::class.java)
            // A missing or wrongly typed EXTRA_STREAM gives an empty list instead of a null entry.
            return listOfNotNull(uri)
        }

        if (action == Intent.ACTION_SEND_MULTIPLE) {
            val uris = getParcelableArrayListExtraCompat(intent, Intent.EXTRA_STREAM, Uri::class.java)
            return uris?.toList() ?: emptyList()
        }

        return emptyList()
    }

    /**
     * Returns the provider's display name, or a default when none is given, paired with the size
     * in bytes, or null when the size is unknown.
     */
    private fun queryNameAndSize(cr: ContentResolver, uri: Uri): Pair<String, Long?> {
        val projection = arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
        // A provider that refuses the query leaves the defaults; the copy below reports a refused read.
        runCatching { cr.query(uri, projection, null, null, null) }.getOrNull()?.use { c ->
            if (c.moveToFirst()) {
                val nameIdx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIdx = c.getColumnIndex(OpenableColumns.SIZE)
                val name = if (nameIdx >= 0) c.getString(nameIdx) else null
                // A null SIZE value is kept as null, so the caller treats the size as unknown
                // rather than zero.
                val size = if (sizeIdx >= 0 && !c.isNull(sizeIdx)) c.getLong(sizeIdx) else null
                return (name ?: "arquivo") to size
            }
        }
        return "arquivo" to null
    }

    /**
     * Path separators and NUL become underscores, so "a/b.txt" turns into "a_b.txt"; a name left
     * blank after trimming becomes "arquivo".
     */
    private fun sanitizeFileName(name: String): String {
        return name
            .replace('/', '_')
            .replace('\\', '_')
            .replace('\u0000', '_')
            .trim()
            .ifBlank { "arquivo" }
    }

    /**
     * Splits off the extension only when the last dot is neither the first nor the last character.
     * So "report.pdf" yields "report (1).pdf", while ".bashrc" yields ".bashrc (1)". After 999
     * taken suffixes it falls back to a timestamp suffix.
     */
    private fun uniqueFile(dir: File, desiredName: String): File {
        val dotIndex = desiredName.lastIndexOf('.')
        val base = if (dotIndex > 0 && dotIndex < desiredName.length - 1) {
            desiredName.substring(0, dotIndex)
        } else {
            desiredName
        }
        val ext = if (dotIndex > 0 && dotIndex < desiredName.length - 1) {
            desiredName.substring(dotIndex)
        } else {
            ""
        }

        var candidate = File(dir, desiredName)
        if (!candidate.exists()) return candidate

        for (i in 1..999) {
            candidate = File(dir, "$base ($i)$ext")
            if (!candidate.exists()) return candidate
        }

        return File(dir, "$base (${System.currentTimeMillis()})$ext")
    }

    private fun <T : Parcelable> getParcelableExtraCompat(
        intent: Intent,
        key: String,
        clazz: Class<T>
    ): T? {
        // From API 33 the typed overload filters by class; older versions use the deprecated
        // untyped call and a safe cast that returns null on a type mismatch.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(key, clazz)
        } else {
            @Suppress("DEPRECATION", "UNCHECKED_CAST")
            intent.getParcelableExtra<Parcelable>(key) as? T
        }
    }

    private fun <T : Parcelable> getParcelableArrayListExtraCompat(
        intent: Intent,
        key: String,
        clazz: Class<T>
    ): ArrayList<T>? {
        // On older versions the deprecated call does not check element types, so the list is
        // returned as read.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableArrayListExtra(key, clazz)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableArrayListExtra(key)
        }
    }
}
