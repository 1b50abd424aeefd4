/*
 * Starts the app's inbox screen in a new task; if launching throws, it shows a long toast with the
 * error message instead of propagating it.
 */
package com.prinenex.nubloid.plus.transfer.wifi

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.prinenex.nubloid.plus.filebox.inbox.ui.InboxActivity

/**
 * UI best-effort: o "Abrir" abre o Inbox do app.
 */
object TransferUiOpenFolder {
    fun openInboxBestEffort(ctx: Context) {
        try {
            val i = Intent(ctx, InboxActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(i)
        } catch (t: Throwable) {
            Toast.makeText(
                ctx,
                "Não foi possível abrir o Inbox interno: ${t.message ?: "erro"}",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    fun openBestEffort(ctx: Context) = openInboxBestEffort(ctx)
}
