/*
 * Keeps one process-wide map from event keys to MutableLiveData channels, so every caller using
 * the same key posts to and observes the same channel.
 */
package com.talrotia.library.android.util;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/** App-wide events: one MutableLiveData per key, made on first use. */
public final class LiveDataBus {
    private static final LiveDataBus instance = new LiveDataBus();

    private final Map<String, MutableLiveData> channels = new HashMap<>();

    private LiveDataBus() {
    }

    public static LiveDataBus getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two threads asking for a new key at once get the same channel, rather
     * than each making one and the second replacing the first.
     */
    public synchronized MutableLiveData with(String key) {
        MutableLiveData channel = channels.get(key);
        if (channel == null) {
            channel = new MutableLiveData();
            channels.put(key, channel);
        }
        return channel;
    }

    @SuppressWarnings("unchecked")
    public <T> MutableLiveData<T> with(String key, Class<T> type) {
        // The class argument only fixes T. It is not checked against earlier uses of the key.
        return (MutableLiveData<T>) with(key);
    }
}
