// Stand-in for Flutter's method channels.
package io.flutter.plugin.common

class BinaryMessenger {
    val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler?>()
    val sentToDart = mutableListOf<MethodCall>()
}

class MethodCall(val method: String, val arguments: Any?) {
    /**
     * Null arguments throw here, while Flutter's argument returns null for them.
     */
    fun <T> argument(key: String) = (arguments as Map<*, *>)[key] as T?
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface MethodCallHandler { fun onMethodCall(call: MethodCall, result: Result) }
    interface Result { fun success(result: Any?); fun notImplemented() }
    fun setMethodCallHandler(handler: MethodCallHandler?) { messenger.handlers[name] = handler }
    fun invokeMethod(method: String, arguments: Any?) { messenger.sentToDart += MethodCall(method, arguments) }
}
