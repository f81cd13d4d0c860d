// Stand-in for the Flutter embedding (not served by the registry): only what the app calls; no engine runs.
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    /** The folder where a Flutter app's compiled Dart code would be; none is bundled here. */
    public String findAppBundlePath() { return "flutter_assets"; }
}
