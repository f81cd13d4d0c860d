package com.talrotia.library.mq.ai;

import java.util.HashMap;

public final class AiStore {


    /**
     * Both getters hand out these live maps, so callers' changes land directly in this store;
     * nothing here copies them.
     */
    private HashMap primaryMap = new HashMap<>();
    private HashMap secondaryMap = new HashMap<>();
    private String currentKey;

    public AiStore() {
    }

    public final HashMap getPrimaryMap() {
        return primaryMap;
    }

    public final HashMap getSecondaryMap() {
        return secondaryMap;
    }

    public final String getCurrentKey() {
        return currentKey;
    }

    public final void setCurrentKey(String key) {
        currentKey = key;
    }
}
