// Stand-in for the Flutter embedding (not served by the registry): only what the app calls; no engine runs.
package io.flutter.plugin.common;

/** Nothing arrives on the channel here: no Dart side runs. */
public class MethodChannel {
    public MethodChannel(BinaryMessenger messenger, String name) { }

    public void setMethodCallHandler(MethodCallHandler handler) { }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
