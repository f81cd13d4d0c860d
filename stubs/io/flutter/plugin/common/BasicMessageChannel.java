// Stand-in for the Flutter embedding (not served by the registry): only what the app calls; no engine
// runs, so a message sent goes nowhere and no reply comes.
package io.flutter.plugin.common;

public final class BasicMessageChannel<T> {

    public interface Reply<T> {
        void reply(T reply);
    }

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
    }

    public void send(T message, Reply<T> callback) {
    }
}
