/*
 * Opens an inbox file in another app. It first checks that the file exists, then gets a content
 * Uri from FileProvider, settles the MIME type and builds a view intent through
 * OpenWithNativeResolver. It then tries up to three launches in turn and stops at the first that
 * starts: the package picked for the file's kind, the plain implicit intent, then a chooser. A
 * missing file, a failure to make the Uri, or the failure of all three launches ends with a Toast
 * message.
 */
package com.prinenex.nubloid.plus.filebox.provider.inbox.domain

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.content.FileProvider
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFileEntry

object OpenInboxFileUseCase {

    fun open(ctx: Context, entry: InboxFileEntry) {
        val f = entry.file
        if (!f.exists()) {
            Toast.makeText(ctx, "Arquivo não encontrado.", Toast.LENGTH_SHORT).show()
            return
        }

        // Same string that NubloidFileProviderUtils.authority builds.
        val authority = "${ctx.packageName}.files"
        val uri = runCatching { FileProvider.getUriForFile(ctx, authority, f) }.getOrElse {
            Toast.makeText(ctx, "Não consegui gerar o link do arquivo.", Toast.LENGTH_LONG).show()
            return
        }

        val mimeResolved = entry.mime ?: runCatching { ctx.contentResolver.getType(uri) }.getOrNull()
        val mime = mimeResolved?.takeIf { it.isNotBlank() } ?: "*/*"

        val kind = OpenWithNativeResolver.kindForMime(mime)
        val viewIntent: Intent = OpenWithNativeResolver.buildViewIntent(ctx, uri, mime)

        // Escolhe o provedor-alvo (packageName) conforme tipo do arquivo
        val targetPackage = OpenWithNativeResolver.pickBestPackage(ctx, viewIntent, kind)

        fun tryStart(intent: Intent): Boolean {
            // runCatching also catches ActivityNotFoundException, so a false result lets the next
            // attempt run.
            return runCatching { ctx.startActivity(intent) }.isSuccess
        }

        // 1) Tenta abrir diretamente com o packageName escolhido
        if (!targetPackage.isNullOrBlank()) {
            val direct = Intent(viewIntent).setPackage(targetPackage)
            if (tryStart(direct)) return
        }

        // 2) Fallback: chama startActivity normal (sem setPackage)
        if (tryStart(Intent(viewIntent).setPackage(null))) return

        // 3) Último recurso: chooser "Abrir com…" (reutiliza o mesmo ViewIntent)
        val chooser = Intent.createChooser(viewIntent, "Abrir com…").apply {
            // NEW_TASK lets the chooser start from a Context that is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Mantém a mesma permissão de leitura temporária no chooser
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        if (tryStart(chooser)) return

        Toast.makeText(ctx, "Nenhum app disponível para abrir este arquivo.", Toast.LENGTH_LONG).show()
    }
}
