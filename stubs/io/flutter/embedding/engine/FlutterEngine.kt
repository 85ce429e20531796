// Stand-in for Flutter's engine.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine { val dartExecutor = BinaryMessenger() }
