/*
 * Hosts the Flutter screen and ties its lifecycle to the native bridge, which is built when the
 * engine is configured, notified on each resume and disposed before destruction.
 */
package com.example.flutter_demo

import android.content.Intent
import com.example.flutter_demo.bridge.NativeBridgeChannelHandler
import com.example.flutter_demo.channel.ChannelCodeHelper
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {
    private lateinit var bridge: NativeBridgeChannelHandler

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        bridge = NativeBridgeChannelHandler(this, flutterEngine.dartExecutor)
    }

    override fun onResume() {
        super.onResume()
        bridge.onActivityResume()
    }

    override fun onNewIntent(intent: Intent) {
        // The intent is replaced first because consumePendingWakeUp reads activity.intent, and the
        // bridge dispatches a change only when a wake-up channel is found.
        setIntent(intent)
        ChannelCodeHelper.consumePendingWakeUp(this) { bridge.dispatchChannelChanged() }
    }

    override fun onDestroy() {
        bridge.dispose()
        super.onDestroy()
    }
}
