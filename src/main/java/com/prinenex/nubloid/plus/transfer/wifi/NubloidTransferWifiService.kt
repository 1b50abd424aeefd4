/*
 * Foreground service that keeps the Wi-Fi transfer server alive while offers exist. Every start
 * command puts it in the foreground and asks TransferWifiRuntime for a server. A single background
 * loop then ticks once per second: it expires offers, refreshes the notification, and announces
 * the newest offer through TransferWifiDiscovery at most every two seconds. Once no offer is
 * active, it stops the server and the service. onDestroy cancels the loop.
 */
package com.prinenex.nubloid.plus.transfer.wifi

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.prinenex.nubloid.plus.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NubloidTransferWifiService : Service() {
    private val scope = CoroutineScope(Dispatchers.Default)
    private var loopJob: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ensureForeground()
        TransferWifiRuntime.ensureServer(applicationContext)
        // Repeated start commands reuse the one running loop. loopJob is cleared only in
        // onDestroy.
        if (loopJob == null) {
            loopJob = scope.launch {
                // Starting at 0 means the first offer seen is broadcast at once. With the 2000 ms
                // interval and 1 s delay, later broadcasts fall on about every second tick.
                var lastDiscoveryBroadcastAtMs = 0L
                while (true) {
                    try {
                        TransferWifiRuntime.sweepExpiredOffers()
                        updateNotification()

                        val o = TransferWifiRuntime.getLatestOffer()
                        if (o != null) {
                            val now = System.currentTimeMillis()
                            if (now - lastDiscoveryBroadcastAtMs >= DISCOVERY_BROADCAST_INTERVAL_MS) {
                                lastDiscoveryBroadcastAtMs = now
                                TransferWifiDiscovery.broadcastOfferBestEffort(
                                    applicationContext,
                                    o.offerId
                                )
                            }
                        }

                        // Checked after the broadcast step, so a start with no offers at all stops
                        // the server on the first tick.
                        if (!TransferWifiRuntime.hasActiveOffers()) {
                            TransferWifiRuntime.stopServer()
                            stopSelf()
                            return@launch
                        }
                    } catch (_: Throwable) {
                    }
                    // An exception anywhere in a tick is swallowed, and the loop retries after
                    // this delay.
                    delay(1000)
                }
            }
        }

        // After the process is killed the service is not recreated, so it runs again only through
        // a new start call.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        try {
            loopJob?.cancel()
        } catch (_: Throwable) {
        }
        loopJob = null
        super.onDestroy()
    }

    private fun ensureForeground() {
        val notification = buildNotification()
        // start uses startForegroundService, and Android requires this startForeground call soon
        // after it.
        ServiceCompat.startForeground(this, NOTIF_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
    }

    private fun updateNotification() {
        // Posting under the same NOTIF_ID replaces the foreground notification instead of adding a
        // second one.
        val nm = getSystemService(NotificationManager::class.java)!!
        nm.notify(NOTIF_ID, buildNotification())
    }

    private fun buildNotification(): Notification {
        ensureChannel()
        val o = TransferWifiRuntime.getLatestOffer()
        val p = TransferWifiRuntime.getLatestProgress()
        val text = if (o != null) {
            // Progress appears only when at least one file is counted, e.g. " - 40% (2/5)".
            val prog = if (p != null && p.totalFiles > 0) {
                " - ${p.percent}% (${p.doneFiles}/${p.totalFiles})"
            } else {
                ""
            }
            "Oferta ativa (LAN:27194)$prog. Abra o Nubloid para ver o código."
        } else {
            "Aguardando ofertas..."
        }

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Nubloid Transfer (Wi-Fi)")
            .setContentText(text)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setOngoing(true)
            .setContentIntent(buildOpenAppIntent())
            .build()
    }

    private fun buildOpenAppIntent(): PendingIntent {
        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent and refreshes its intent.
        val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        return PendingIntent.getActivity(this, 0, intent, flags)
    }

    private fun ensureChannel() {
        val nm = getSystemService(NotificationManager::class.java)!!
        // buildNotification runs every tick, so this check avoids recreating the channel each
        // second.
        if (nm.getNotificationChannel(CHANNEL_ID) != null) return
        val ch = NotificationChannel(
            CHANNEL_ID,
            "Nubloid Transfer",
            NotificationManager.IMPORTANCE_LOW
        )
        nm.createNotificationChannel(ch)
    }

    companion object {
        private const val CHANNEL_ID = "nubloid_transfer_wifi"
        private const val NOTIF_ID = 27194
        /**
         * With the loop's 1000 ms delay, this throttles discovery broadcasts to about every second
         * tick.
         */
        private const val DISCOVERY_BROADCAST_INTERVAL_MS = 2000L

        /**
         * Entry point for callers. Each call reaches onStartCommand, which re-posts the foreground
         * notification but never starts a second loop.
         */
        fun start(context: Context) {
            val appCtx = context.applicationContext
            ContextCompat.startForegroundService(
                appCtx,
                Intent(appCtx, NubloidTransferWifiService::class.java)
            )
        }
    }
}
