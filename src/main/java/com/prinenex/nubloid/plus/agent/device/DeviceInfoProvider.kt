package com.prinenex.nubloid.plus.agent.device

import android.content.Context
import android.os.Build

/**
 * Lê o aparelho a cada chamada, então a tela reflete a orientação atual.
 */
class DeviceInfoProvider(private val context: Context) {
    fun get(): DeviceInfo {
        val dm = context.resources.displayMetrics
        return DeviceInfo(
            manufacturer = Build.MANUFACTURER.orEmpty(),
            model = Build.MODEL.orEmpty(),
            androidRelease = Build.VERSION.RELEASE.orEmpty(),
            sdkInt = Build.VERSION.SDK_INT,
            widthPx = dm.widthPixels,
            heightPx = dm.heightPixels,
            densityDpi = dm.densityDpi,
        )
    }
}
