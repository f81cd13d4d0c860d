package app.iap2;

/**
 * Item with a fixed key.
 */
public final class FixedKey implements KeyProvider.KeyedItem {

    /**
     * Returns the fixed key.
     *
     * @return the fixed key
     */
    @Override
    public final String getKey() {
        // Always the same key, whatever the instance.
        return "7081";
    }
}
