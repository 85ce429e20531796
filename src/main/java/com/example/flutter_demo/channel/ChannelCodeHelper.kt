/*
 * Resolves the distribution channel: a channel from OpenInstall install or wake-up data is kept in
 * private "channel" preferences and wins over the CHANNEL manifest meta-data.
 */
package com.example.flutter_demo.channel

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import sdk.OpenInstall

object ChannelCodeHelper {
    fun initOpenInstall(context: Context) = OpenInstall.init(context)

    fun refreshInstallData(context: Context, callback: (Boolean) -> Unit) = OpenInstall.getInstall {
        // Empty data is not stored but still gives true; only null gives false.
        if (!it.isNullOrEmpty()) keep(context, it)
        callback(it != null)
    }

    fun consumePendingWakeUp(activity: Activity, onChanged: () -> Unit) {
        val channel = OpenInstall.getWakeUp(activity.intent) ?: return
        activity.intent.data = null
        // An empty wake-up channel is still stored, which sends getChannelCode back to the
        // manifest value.
        keep(activity, channel)
        onChanged()
    }

    /**
     * For example, nothing kept and meta-data "official" give "official", while a kept "ads" gives
     * "ads".
     */
    fun getChannelCode(context: Context) = getExternalChannel(context).ifEmpty { getInnerChannel(context) }

    fun getInnerChannel(context: Context) = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData.getString("CHANNEL", "")

    fun getExternalChannel(context: Context) = prefs(context).getString("external", "")!!

    private fun keep(context: Context, channel: String) = prefs(context).edit().putString("external", channel).apply()

    private fun prefs(context: Context) = context.getSharedPreferences("channel", Context.MODE_PRIVATE)
}
