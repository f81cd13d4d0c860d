/*
 * Mutable holder for two string-keyed maps and a current key. The getters return the maps
 * themselves, so callers change the store by editing them. Nothing links currentKey to the map
 * contents.
 */
package com.talrotia.library.mq.ai;

import com.talrotia.library.external.struct.PorDataStruct;

import java.util.HashMap;
import java.util.List;

public final class AiStore {


    private HashMap<String, PorDataStruct> primaryMap = new HashMap<>();
    private HashMap<String, List<String>> secondaryMap = new HashMap<>();
    private String currentKey;

    public AiStore() {
    }

    public final HashMap<String, PorDataStruct> getPrimaryMap() {
        return primaryMap;
    }

    public final HashMap<String, List<String>> getSecondaryMap() {
        return secondaryMap;
    }

    public final String getCurrentKey() {
        return currentKey;
    }

    public final void setCurrentKey(String key) {
        currentKey = key;
    }
}
