/*
 * Contract returning a raw list of keys; KeyedItem exposes one string key.
 */
package app.iap2;

import java.util.List;

public interface KeyProvider {
    List getKeys();

    public interface KeyedItem {
        String getKey();
    }
}
