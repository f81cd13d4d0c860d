/*
 * Answers calls on the Flutter method channel "flutter_log_lib". getPlatformVersion replies
 * "Android " plus the OS release. log passes the call arguments to the log function and replies
 * with either success or the exception message. Any other method is reported as not implemented.
 */
package app.logging

import android.os.Build
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.embedding.engine.plugins.FlutterPlugin

class FlutterLogPlugin : FlutterPlugin, MethodCallHandler {
    private var channel: MethodChannel? = null
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_log_lib")
        channel!!.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android " + Build.VERSION.RELEASE)
    } else if (call.method == "log") {
          try {
              // A null argument fails Kotlin's non-null parameter check for log, and the Throwable
              // catch turns it into an error reply.
              log(call.arguments)
              result.success(null)
          } catch (e: Throwable) {
              // Every failure is reported with the code "ERROR" and the exception message.
              result.error("ERROR", e.message, null)
          }
        } else {
      result.notImplemented()
    }
  }

}
