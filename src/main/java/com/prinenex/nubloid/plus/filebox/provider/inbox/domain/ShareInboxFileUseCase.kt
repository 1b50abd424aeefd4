/*
 * Shares inbox files through the system share sheet. Both methods skip missing files and turn each
 * file into a content URI via FileProvider under the authority "<package>.files". Each URI goes
 * into a send intent that grants read access, and a chooser is started. A failure to start the
 * chooser is reported with a toast instead of being thrown. share handles one entry with
 * ACTION_SEND, and shareMany handles several with ACTION_SEND_MULTIPLE.
 */
package com.prinenex.nubloid.plus.filebox.provider.inbox.domain

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.core.content.FileProvider

import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFileEntry

import java.util.ArrayList

object ShareInboxFileUseCase {

    fun share(ctx: Context, entry: InboxFileEntry) {
        val file = entry.file
        if (!file.exists()) {
            Toast.makeText(ctx, "Arquivo não encontrado.", Toast.LENGTH_SHORT).show()
            return
        }

        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths; this call is not inside the runCatching below, so such an error
        // reaches the caller.
        val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.files", file)

        // A null MIME falls back to the wildcard, so any share target may be listed.
        val mime = entry.mime ?: "*/*"

        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = mime
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // NEW_TASK is set on the chooser too, because the chooser, not sendIntent, is what gets
        // started from ctx.
        val chooser = Intent.createChooser(sendIntent, "Compartilhar").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // Turns an ActivityNotFoundException or other start failure into a toast instead of a
        // crash.
        runCatching { ctx.startActivity(chooser) }
            .onFailure {
                Toast.makeText(ctx, "Não foi possível abrir o compartilhamento.", Toast.LENGTH_LONG).show()
            }
    }

    fun shareMany(ctx: Context, entries: List<InboxFileEntry>) {
        // Missing files are dropped silently; a message appears only when none remain.
        val existing = entries.filter { it.file.exists() }
        if (existing.isEmpty()) {
            Toast.makeText(ctx, "Nenhum arquivo disponível para compartilhar.", Toast.LENGTH_SHORT).show()
            return
        }

        val authority = "${ctx.packageName}.files"
        val uris = existing.map { FileProvider.getUriForFile(ctx, authority, it.file) }

        // MIME “inteligente”: se todos forem o mesmo tipo, usa; senão */*
        val mimes = existing.mapNotNull { it.mime }.distinct()
        // Null MIMEs are ignored, so two "image/png" entries, or one "image/png" and one null,
        // give image/png, while png plus "image/jpeg" gives the wildcard.
        val type = if (mimes.size == 1) mimes.first() else "*/*"

        val sendIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            this.type = type

            putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))

            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // Também anexa todos os URIs como ClipData; falhas são ignoradas
        runCatching {
            // uris is non-empty because of the earlier check; the first URI seeds the clip and the
            // rest become extra items, so the read grant reaches every URI, and if this fails the
            // intent still carries EXTRA_STREAM.
            val clip = ClipData.newUri(ctx.contentResolver, "NubloidFiles", uris.first())
            uris.drop(1).forEach { clip.addItem(ClipData.Item(it)) }
            sendIntent.clipData = clip
        }

        val chooser = Intent.createChooser(sendIntent, "Compartilhar itens").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        runCatching { ctx.startActivity(chooser) }
            .onFailure { Toast.makeText(ctx, "Não foi possível abrir o compartilhamento.", Toast.LENGTH_LONG).show() }
    }

}
