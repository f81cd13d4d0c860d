// Stand-in for the Flutter embedding (not served by the registry): only what the app calls; no engine runs.
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/** Encodes and decodes nothing here: no message is sent or arrives. */
public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    protected void writeValue(ByteArrayOutputStream stream, Object value) { }

    protected final Object readValue(ByteBuffer buffer) { return null; }

    protected Object readValueOfType(byte type, ByteBuffer buffer) { return null; }
}
