package com.prinenex.nubloid.plus.agent

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.IBinder
import android.os.Process
import android.os.SystemClock
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.prinenex.nubloid.plus.MainActivity
import com.prinenex.nubloid.plus.agent.device.DeviceInfoProvider
import com.prinenex.nubloid.plus.agent.runtime.AgentRuntime
import com.prinenex.nubloid.plus.agent.server.AgentServer
import com.prinenex.nubloid.plus.agent.session.SessionStore
import com.prinenex.nubloid.plus.agent.telemetry.TelemetryRuntime

/**
 * Mantém o Agent em primeiro plano: AgentServer, a amostragem de telemetria e a contagem de
 * ACTION_USER_PRESENT. O estado vive no companion, então start/stop agem mesmo fora da thread
 * principal (o watchdog pede o stop de uma thread própria).
 */
class AgentService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ServiceCompat.startForeground(this, NOTIF_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        startAgent(applicationContext)
        // Not recreated after a kill; Iniciar must be tapped again.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        shutdown(applicationContext)
        super.onDestroy()
    }

    private fun buildNotification(): Notification {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Nubloid Agent", NotificationManager.IMPORTANCE_LOW))
        }
        val open = Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Nubloid Agent")
            .setContentText("Agent ativo. Abra o Nubloid para parar.")
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setOngoing(true)
            .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            .build()
    }

    companion object {
        private const val TAG = "AgentService"
        private const val CHANNEL_ID = "nubloid_agent"
        private const val NOTIF_ID = 27193
        private const val CONNECT_WINDOW_MS = 30_000L

        private var server: AgentServer? = null
        private var userPresentReceiver: BroadcastReceiver? = null

        /** Iniciar. */
        fun start(ctx: Context) {
            val appCtx = ctx.applicationContext
            ContextCompat.startForegroundService(appCtx, Intent(appCtx, AgentService::class.java))
        }

        /** Parar: com Master conectado só sinaliza (o Master confirma em stop-ack); sem Master, para. */
        fun requestStop(ctx: Context) {
            if (AgentRuntime.masterConnected.get()) {
                AgentRuntime.stopRequestedAtMs.set(SystemClock.elapsedRealtime())
                AgentRuntime.stopRequested.set(true)
            } else {
                stop(ctx)
            }
        }

        /** Sair: para já, sem esperar o sistema entregar o stopService. */
        fun stop(ctx: Context) {
            val appCtx = ctx.applicationContext
            shutdown(appCtx)
            appCtx.stopService(Intent(appCtx, AgentService::class.java))
        }

        @Synchronized
        private fun startAgent(appCtx: Context) {
            if (server != null) return
            val stopper = AgentServer.AgentStopper { reason, exitProcess ->
                Log.i(TAG, "Stopping agent: $reason")
                stop(appCtx)
                if (exitProcess) Process.killProcess(Process.myPid())
            }
            server = AgentServer(appCtx, AgentConfig(), DeviceInfoProvider(appCtx), SessionStore(appCtx), stopper)
                .also { it.start() }
            TelemetryRuntime.start(appCtx)
            AgentRuntime.connectArmedUntilMs.set(SystemClock.elapsedRealtime() + CONNECT_WINDOW_MS)
            userPresentReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    AgentRuntime.userPresentAtMs.set(SystemClock.elapsedRealtime())
                    AgentRuntime.userPresentSeq.incrementAndGet()
                }
            }.also { ContextCompat.registerReceiver(appCtx, it, IntentFilter(Intent.ACTION_USER_PRESENT), ContextCompat.RECEIVER_NOT_EXPORTED) }
        }

        @Synchronized
        private fun shutdown(appCtx: Context) {
            userPresentReceiver?.let { runCatching { appCtx.unregisterReceiver(it) } }
            userPresentReceiver = null
            TelemetryRuntime.stop()
            server?.stop()
            server = null
            AgentRuntime.connectArmedUntilMs.set(0L)
            AgentRuntime.stopRequested.set(false)
            AgentRuntime.stopRequestedAtMs.set(0L)
        }
    }
}
