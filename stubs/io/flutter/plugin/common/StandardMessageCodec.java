// Stand-in for the Flutter embedding (not served by the registry): only what the app calls; no engine runs.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
