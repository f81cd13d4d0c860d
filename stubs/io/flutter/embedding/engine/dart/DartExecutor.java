// Stand-in for the Flutter embedding (not served by the registry): only what the app calls; no engine runs.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

/** Runs no Dart code; its messenger delivers nothing. */
public class DartExecutor implements BinaryMessenger {
    public void executeDartEntrypoint(DartEntrypoint entrypoint) { }

    public BinaryMessenger getBinaryMessenger() { return this; }

    public static class DartEntrypoint {
        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) { }
    }
}
