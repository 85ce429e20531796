/*
 * Initialises GdtAction with the ID from DeviceIdHelper; reportAppStart logs START_APP only after
 * init has run and otherwise does nothing.
 */
package com.example.flutter_demo.ad

import android.content.Context
import com.example.flutter_demo.device.DeviceIdHelper
import sdk.GdtAction

object GdtActionHelper {
    private var initialized = false

    fun init(context: Context) {
        GdtAction.init(context, DeviceIdHelper.getAndroidId(context))
        initialized = true
    }

    fun reportAppStart() { if (initialized) GdtAction.logAction("START_APP") }
}
