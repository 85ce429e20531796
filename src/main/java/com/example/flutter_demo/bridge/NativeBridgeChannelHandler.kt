/*
 * Routes Flutter calls on the "native_bridge" MethodChannel. Only the "invoke" method is handled:
 * its "module" and "method" arguments pick a handler for channel codes, app info, APK download or
 * deferred SDK setup, and any unknown name answers notImplemented. Native events go back over the
 * same channel as a "dispatch" call carrying module, method and arguments, posted on the UI
 * thread. APK download completion and channel changes use this path. The owner calls
 * onActivityResume on each resume and dispose when finished, which detaches the handler and
 * releases the download handler.
 */
package com.example.flutter_demo.bridge

import android.app.Activity
import com.example.flutter_demo.MainApplication
import com.example.flutter_demo.ad.ByteAdHelper
import com.example.flutter_demo.ad.GdtActionHelper
import com.example.flutter_demo.channel.ChannelCodeHelper
import com.example.flutter_demo.download.ApkDownloadChannelHandler
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class NativeBridgeChannelHandler(
    private val activity: Activity,
    messenger: BinaryMessenger
) : MethodChannel.MethodCallHandler {
    private val channel = MethodChannel(messenger, CHANNEL_NAME)
    /**
     * The completion callback forwards its payload to Flutter as module "apk", method
     * "downloadCompleted".
     */
    private val apkDownloadHandler = ApkDownloadChannelHandler(activity) { payload ->
        dispatchToFlutter(module = "apk", method = "downloadCompleted", arguments = payload)
    }

    init {
        // The init block runs after both property initialisers, so calls can only arrive once the
        // channel and the download handler exist.
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method != "invoke") {
            result.notImplemented()
            return
        }

        // A missing or blank module or method becomes "", which matches no branch and ends in
        // notImplemented. A missing arguments map becomes an empty map.
        val module = call.argument<String>("module")?.trim().orEmpty()
        val method = call.argument<String>("method")?.trim().orEmpty()
        val arguments = call.argument<Map<String, Any?>>("arguments") ?: emptyMap()

        when (module) {
            "channel" -> handleChannelMethod(method, result)
            "app" -> handleAppMethod(method, result)
            "apk" -> handleApkMethod(method, arguments, result)
            "late_init" -> handleLateInitMethod(method, result)
            else -> result.notImplemented()
        }
    }

    fun dispose() {
        // Clearing the handler first stops further Flutter calls from reaching this object while
        // the download handler is released.
        channel.setMethodCallHandler(null)
        apkDownloadHandler.dispose()
    }

    fun onActivityResume() {
        apkDownloadHandler.onActivityResume()
        GdtActionHelper.reportAppStart()
    }

    fun dispatchChannelChanged() {
        dispatchToFlutter(module = "channel", method = "changed")
    }

    private fun handleChannelMethod(method: String, result: MethodChannel.Result) {
        when (method) {
            "refreshInstallData" -> {
                // Whatever thread the callback runs on, the reply is posted to the UI thread
                // before it is sent to Flutter.
                ChannelCodeHelper.refreshInstallData(activity.applicationContext) { success ->
                    activity.runOnUiThread { result.success(success) }
                }
            }

            "getChannelCode" -> result.success(ChannelCodeHelper.getChannelCode(activity))
            "getInnerChannel" -> result.success(ChannelCodeHelper.getInnerChannel(activity))
            "getExternalChannel" -> result.success(ChannelCodeHelper.getExternalChannel(activity))
            else -> result.notImplemented()
        }
    }

    private fun handleLateInitMethod(method: String, result: MethodChannel.Result) {
        when (method) {
            "initSdk" -> {
                ChannelCodeHelper.initOpenInstall(activity.application)
                // When a pending wake-up is consumed, Flutter gets a channel "changed" dispatch so
                // it can re-read the channel codes.
                ChannelCodeHelper.consumePendingWakeUp(activity) {
                    dispatchChannelChanged()
                }
                GdtActionHelper.init(activity.application)
                // Answers true once the three calls return; their outcomes are not checked.
                result.success(true)
            }

            "initByteAd" -> {
                result.success(ByteAdHelper.init(activity))
            }

            "initPush" -> {
                // If the application is not a MainApplication, the reply is false rather than an
                // exception.
                val application = activity.application as? MainApplication
                result.success(application?.initializePushAfterPrivacyAgreed() ?: false)
            }

            else -> result.notImplemented()
        }
    }

    private fun handleAppMethod(method: String, result: MethodChannel.Result) {
        when (method) {
            "getRealVersion" -> result.success("3.11.15")
            else -> result.notImplemented()
        }
    }

    private fun handleApkMethod(
        method: String,
        arguments: Map<String, Any?>,
        result: MethodChannel.Result
    ) {
        when (method) {
            "download" -> {
                // Missing or non-string values become "". The result is passed to downloadApk,
                // which must answer it.
                val url = arguments["url"] as? String ?: ""
                val md5Code = arguments["md5Code"] as? String ?: ""
                val newVersion = arguments["newVersion"] as? String ?: ""
                apkDownloadHandler.downloadApk(url, md5Code, newVersion, result)
            }

            else -> result.notImplemented()
        }
    }

    private fun dispatchToFlutter(
        module: String,
        method: String,
        arguments: Map<String, Any?> = emptyMap()
    ) {
        // The call is posted to the UI thread so that background callbacks, such as a finished
        // download, can dispatch. No reply from Flutter is awaited.
        activity.runOnUiThread {
            channel.invokeMethod(
                "dispatch",
                mapOf(
                    "module" to module,
                    "method" to method,
                    "arguments" to arguments
                )
            )
        }
    }

    companion object {
        private const val CHANNEL_NAME = "native_bridge"
    }
}
