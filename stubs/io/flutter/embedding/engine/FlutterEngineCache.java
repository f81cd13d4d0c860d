// Stand-in for the Flutter embedding (not served by the registry): only what the app calls; no engine runs.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

public class FlutterEngineCache {
    private static final FlutterEngineCache INSTANCE = new FlutterEngineCache();
    private final Map<String, FlutterEngine> engines = new HashMap<>();

    public static FlutterEngineCache getInstance() { return INSTANCE; }

    public void put(String engineId, FlutterEngine engine) { engines.put(engineId, engine); }

    public FlutterEngine get(String engineId) { return engines.get(engineId); }
}
