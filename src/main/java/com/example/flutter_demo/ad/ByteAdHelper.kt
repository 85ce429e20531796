/*
 * Thin wrapper that passes an activity to ByteAd.init and returns its result.
 */
package com.example.flutter_demo.ad

import android.app.Activity
import sdk.ByteAd

object ByteAdHelper {
    fun init(activity: Activity) = ByteAd.init(activity)
}
