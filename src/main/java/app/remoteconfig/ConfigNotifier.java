/*
 * Shared Observable through which RemoteConfig's fetch path tells registered observers that newly
 * activated remote values are available.
 */
package app.remoteconfig;

import java.util.Observable;

public class ConfigNotifier extends Observable {

    private static ConfigNotifier instance;

    private ConfigNotifier() {
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls from different
     * threads cannot create two notifiers.
     */
    public static synchronized ConfigNotifier getInstance() {
        if (instance == null)
            instance = new ConfigNotifier();
        return instance;
    }

    void notifyConfigChanged() {
        // Observable ignores notifyObservers unless setChanged came first, so these two calls must
        // stay together and in this order.
        setChanged();
        notifyObservers();
    }
}
