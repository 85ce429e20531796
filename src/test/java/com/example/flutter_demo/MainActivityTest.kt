/*
 * Robolectric tests that drive MainActivity through the stubbed messenger. The class is its own
 * MethodChannel.Result, so each call sends an "invoke" call to the "native_bridge" handler and
 * reads the captured answer. One test walks the bridge modules and lifecycle, then expects the
 * handler gone after destroy; the other follows an APK download to the permission prompt and the
 * install after resume.
 */
package com.example.flutter_demo

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import io.flutter.plugin.common.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import sdk.*

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : MethodChannel.Result {
    // setup() runs create through resume, so the bridge exists and the launch intent carries the
    // wake-up channel x.
    private val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(null, Uri.parse("app://?channel=x"))).setup()
    private val activity = controller.get()
    private val messenger = activity.flutterEngine.dartExecutor
    private var answer: Any? = null

    override fun success(result: Any?) { answer = result }

    override fun notImplemented() { answer = "notImplemented" }

    // answer is never reset, so a call that gets no synchronous reply returns the previous call's
    // answer.
    private fun call(module: String, method: String, arguments: Any? = null) = messenger.handlers["native_bridge"]!!
        .onMethodCall(MethodCall("invoke", mapOf("module" to module, "method" to method, "arguments" to arguments)), this)
        .let { answer }

    @Test
    fun bridgeAnswersEachModuleUntilDestroyed() {
        OpenInstall.serverChannel = "ads"
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "id1")
        val answers = listOf(call("channel", "getChannelCode"), call("app", "getRealVersion"), call("late_init", "initPush"),
            call("late_init", "initByteAd"), call("app", "x"), call("channel", "refreshInstallData"),
            call("channel", "getExternalChannel"), call("late_init", "initSdk"), call("channel", "getChannelCode"))
        controller.newIntent(Intent(null, Uri.parse("app://?channel=y"))).pause().resume()
        // Channel x from the launch intent replaces "ads" once initSdk has run, y follows the new
        // intent, and two messages reach Dart.
        assertEquals(listOf("official", "3.11.15", true, true, "notImplemented", true, "ads", true, "x", "y", 2, "START_APP", "id1"),
            answers + call("channel", "getChannelCode") + messenger.sentToDart.size + GdtAction.actions + GdtAction.deviceId)
        controller.destroy()
        assertNull(messenger.handlers["native_bridge"])
    }

    @Test
    fun apkInstallsOnceThePermissionIsGranted() {
        call("apk", "download", mapOf("url" to "http://localhost", "md5Code" to "44B7D352026EF7177875A6CB619D638F"))
        // The file is written where downloadApk looks when newVersion is empty, and md5Code must
        // match these bytes for success=true.
        activity.getExternalFilesDir(null)!!.resolve(".apk").writeText("apk")
        shadowOf(shadowOf(activity.getSystemService(DownloadManager::class.java)).getRequest(0)).status = DownloadManager.STATUS_SUCCESSFUL
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
        shadowOf(activity.mainLooper).idle()
        // The settings page comes first because install permission has not been granted yet.
        val askedFor = shadowOf(activity).nextStartedActivity.action
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        controller.pause().resume()
        assertEquals(listOf(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, "content://downloads/all_downloads/0", true, false),
            listOf(askedFor, shadowOf(activity).nextStartedActivity.dataString, "${messenger.sentToDart[0].arguments}".contains("success=true"),
                call("apk", "download", mapOf("url" to " "))))
    }
}
