/*
 * Supplies a random UUID that persists in private shared preferences once created, plus a display
 * name joined from the device manufacturer and model.
 */
package com.prinenex.nubloid.plus.transfer.wifi

import android.content.Context
import android.os.Build
import java.util.UUID

object TransferDeviceIdentity {
    private const val PREFS = "nubloid_transfer_identity"
    private const val KEY_DEVICE_ID = "device_id"

    fun getOrCreateDeviceId(ctx: Context): String {
        val sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val existing = sp.getString(KEY_DEVICE_ID, null)
        // A blank stored id is regenerated.
        if (!existing.isNullOrBlank()) return existing
        val id = UUID.randomUUID().toString()
        sp.edit().putString(KEY_DEVICE_ID, id).apply()
        return id
    }

    fun deviceName(): String {
        val model = Build.MODEL ?: "Android"
        val brand = Build.MANUFACTURER ?: ""
        // A blank manufacturer leaves only a leading space, which trim removes.
        val name = (brand + " " + model).trim()
        return name.ifBlank { "Android" }
    }
}
