// Stand-in for the Flutter embedding (not served by the registry): only what the app calls; no engine runs.
package io.flutter;

import io.flutter.embedding.engine.loader.FlutterLoader;

public final class FlutterInjector {
    private static final FlutterInjector INSTANCE = new FlutterInjector();
    private final FlutterLoader flutterLoader = new FlutterLoader();

    private FlutterInjector() { }

    public static FlutterInjector instance() { return INSTANCE; }

    public FlutterLoader flutterLoader() { return flutterLoader; }
}
