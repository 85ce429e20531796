/*
 * Reads ANDROID_ID from Settings.Secure and caches it in a volatile field for the rest of the
 * process. A null or failed read yields "". Because only a non-empty cached value is returned
 * early, an empty result is read again on the next call.
 */
package com.example.flutter_demo.device

import android.content.Context
import android.provider.Settings
import android.util.Log

/**
 * 设备标识助手：提供 ANDROID_ID 读取能力。
 */
object DeviceIdHelper {

    private const val TAG = "DeviceIdHelper"

    /** 进程内缓存，避免重复 Settings 读取 */
    @Volatile
    private var cachedAndroidId: String = ""

    /**
     * 读取 ANDROID_ID。
     *
     * 使用 `Settings.Secure.ANDROID_ID`，失败时返回空字符串。
     */
    fun getAndroidId(context: Context): String {
        if (cachedAndroidId.isNotEmpty()) {
            return cachedAndroidId
        }
        val value = try {
            // Any Throwable from the resolver is caught, logged as a warning and turned into "".
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (throwable: Throwable) {
            Log.w(TAG, "读取 ANDROID_ID 失败", throwable)
            ""
        }
        cachedAndroidId = value
        return value
    }
}
