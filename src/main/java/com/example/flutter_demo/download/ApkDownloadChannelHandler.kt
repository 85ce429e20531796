/*
 * Downloads an update APK with DownloadManager, checks it, reports the outcome through
 * onDownloadCompleted and starts installation. Completion broadcasts reach the receiver registered
 * at construction, which dispose unregisters. Without install permission the APK waits in
 * pendingApk until a resume finds the permission granted.
 */
package com.example.flutter_demo.download

import android.app.Activity
import android.app.DownloadManager
import android.content.*
import android.net.Uri
import android.provider.Settings
import io.flutter.plugin.common.MethodChannel
import java.security.MessageDigest

class ApkDownloadChannelHandler(
    private val activity: Activity,
    private val onDownloadCompleted: (Map<String, Any?>) -> Unit
) {
    private val downloadManager = activity.getSystemService(DownloadManager::class.java)!!
    private var pendingApk: Uri? = null
    /**
     * Each downloadApk call replaces this, so only its latest download's completion is handled;
     * other IDs, including -1 for a missing extra, are ignored.
     */
    private var onComplete: (Long) -> Unit = {}
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) =
            onComplete(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1))
    }

    init {
        activity.registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED)
    }

    fun downloadApk(url: String, md5Code: String, newVersion: String, result: MethodChannel.Result) {
        // A blank URL answers false; otherwise the answer is true as soon as the download is
        // queued, before it completes.
        if (url.isBlank()) return result.success(false)
        val file = activity.getExternalFilesDir(null)!!.resolve("$newVersion.apk")
        val id = downloadManager.enqueue(DownloadManager.Request(Uri.parse(url)).setDestinationUri(Uri.fromFile(file)))
        onComplete = {
            if (it == id) {
                // An empty md5Code skips the check; the digest is lowercase hex compared ignoring
                // case, so an uppercase expected value also matches.
                val success = file.exists() && (md5Code.isEmpty() ||
                    md5Code.equals(MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { "%02x".format(it) }, true))
                onDownloadCompleted(mapOf("success" to success, "newVersion" to newVersion))
                if (success) install(downloadManager.getUriForDownloadedFile(id))
            }
        }
        result.success(true)
    }

    fun onActivityResume() { if (canInstall()) pendingApk?.let(::install) }

    fun dispose() = activity.unregisterReceiver(receiver)

    private fun canInstall() = activity.packageManager.canRequestPackageInstalls()

    private fun install(apk: Uri) {
        // The URI is kept only while permission is missing, and then the settings page for this
        // package opens instead; onActivityResume retries once the permission is granted.
        pendingApk = apk.takeUnless { canInstall() }
        activity.startActivity(
            if (pendingApk == null) Intent(Intent.ACTION_VIEW).setDataAndType(apk, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            else Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.packageName))
        )
    }
}
