// Stand-ins for the attribution (serverChannel: server's answer), conversion, ad, push SDKs.
package sdk

import android.content.Context
import android.content.Intent

object OpenInstall {
    var serverChannel: String? = null
    private var initialized = false

    fun init(context: Context) { initialized = true }
    /**
     * The callback runs at once with the preset serverChannel, unlike the real SDK, which answers
     * asynchronously after a server request.
     */
    fun getInstall(callback: (String?) -> Unit) = callback(serverChannel)
    fun getWakeUp(intent: Intent) = intent.data?.takeIf { initialized }?.getQueryParameter("channel")
}

object GdtAction {
    var deviceId = ""
    val actions = mutableListOf<String>()

    fun init(context: Context, deviceId: String) { this.deviceId = deviceId }
    fun logAction(name: String) { actions += name }
}

object ByteAd { fun init(context: Context) = true }

object Push { fun init(context: Context) = true }
