package app.iap2;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class KeyProviderImpl implements KeyProvider {

    /**
     * Returns the list of available keys.
     *
     * @return list containing the fixed key
     */
    @Override
    public final List getKeys() {
        // Always a one-element list holding a new FixedKey, so callers see exactly one key.
        return CollectionsKt.listOf(new FixedKey());
    }
}
