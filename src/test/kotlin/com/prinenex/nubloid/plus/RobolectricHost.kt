package com.prinenex.nubloid.plus

import android.app.Application
import android.app.Service
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * Plays Android's part for services under Robolectric, which only records start and stop requests:
 * each recorded start creates (once) and starts its service, each stop or stopSelf destroys it.
 */
object RobolectricHost {
    private var app: Application? = null
    private val running = mutableMapOf<String, ServiceController<out Service>>()
    val hasRunningServices get() = running.isNotEmpty()

    @Suppress("UNCHECKED_CAST")
    fun pumpServices() {
        val application = RuntimeEnvironment.getApplication()
        if (app !== application) {
            app = application
            running.clear()
        }
        val shadowApp = shadowOf(application)
        while (true) {
            val intent = shadowApp.nextStartedService ?: break
            val name = intent.component?.className ?: continue
            val c = running.getOrPut(name) {
                Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
            }
            c.withIntent(intent).startCommand(0, 1)
        }
        while (true) {
            val intent = shadowApp.nextStoppedService ?: break
            running.remove(intent.component?.className)?.destroy()
        }
        running.entries.removeIf { (_, c) -> shadowOf(c.get()).isStoppedBySelf.also { if (it) c.destroy() } }
    }
}
