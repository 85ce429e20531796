/*
 * Starts the push SDK on demand instead of at application startup.
 */
package com.example.flutter_demo

import android.app.Application
import sdk.Push

class MainApplication : Application() {
    fun initializePushAfterPrivacyAgreed() = Push.init(this)
}
