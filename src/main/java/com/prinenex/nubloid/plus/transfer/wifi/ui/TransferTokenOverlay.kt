package com.prinenex.nubloid.plus.transfer.wifi.ui

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.prinenex.nubloid.plus.transfer.wifi.TransferWifiRuntime
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Abre a activity de overlay com o token e o OfferId da oferta atual.
 */
object TransferTokenOverlay {

    private const val PREFS = "nubloid_transfer_ui"
    private const val KEY_MINIMIZED_OFFER_ID = "minimized_offer_id"

    // Evita abrir a activity repetidamente para a mesma oferta.
    private val overlayVisible = AtomicBoolean(false)
    @Volatile private var lastLaunchOfferId: String? = null
    @Volatile private var lastLaunchElapsedMs: Long = 0L

    // Callback interno para sinalizar a visibilidade do overlay.
    internal fun notifyOverlayVisible(visible: Boolean, offerId: String?) {
        overlayVisible.set(visible)
        if (visible && !offerId.isNullOrBlank()) {
            // A visible signal with a blank offerId leaves the last launched id unchanged.
            lastLaunchOfferId = offerId
        }
    }

    fun minimizedOfferId(ctx: Context): String? {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_MINIMIZED_OFFER_ID, null)
    }

    /**
     * Passing null removes the stored key.
     */
    fun setMinimized(ctx: Context, offerId: String?) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_MINIMIZED_OFFER_ID, offerId)
            .apply()
    }

    /**
     * Garante que o overlay apareça quando houver uma oferta ativa.
     *
     * Obs.: se o usuário minimizou, ele só volta a abrir se uma nova offerId for criada.
     */
    fun maybeShow(ctx: Context) {
        val appCtx = ctx.applicationContext
        val offer = TransferWifiRuntime.getLatestOffer() ?: return

        val minimized = minimizedOfferId(appCtx)
        // A minimized offer stays hidden until latestOffer carries a different offerId.
        if (minimized == offer.offerId) return
        if (overlayVisible.get() && lastLaunchOfferId == offer.offerId) return

        // Não relança a mesma oferta em menos de 800 ms.
        val now = SystemClock.elapsedRealtime()
        // Launched at 10,000 ms, a call at 10,500 is skipped (500 < 800), and one at 10,900 goes
        // through.
        if (lastLaunchOfferId == offer.offerId && now - lastLaunchElapsedMs < 800) return
        lastLaunchElapsedMs = now
        lastLaunchOfferId = offer.offerId

        start(appCtx, offer.offerId)
    }

    fun forceShow(ctx: Context) {
        val appCtx = ctx.applicationContext
        val offer = TransferWifiRuntime.getLatestOffer() ?: return
        // Clearing the minimized id lets maybeShow reopen this offer later. Both the minimized
        // check and the 800 ms window are skipped.
        setMinimized(appCtx, null)
        start(appCtx, offer.offerId)
    }

    private fun start(appCtx: Context, offerId: String?) {
        val i = Intent(appCtx, TransferTokenOverlayActivity::class.java).apply {
            // This flag is required when starting an activity from the application context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            putExtra("offer_id", offerId)
        }
        appCtx.startActivity(i)
    }
}
