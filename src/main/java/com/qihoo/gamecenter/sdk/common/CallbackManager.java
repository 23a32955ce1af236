/*
 * Links a game callback to a numeric id that fits in an Intent extra; lookups are synchronized
 * with registration.
 */
package com.qihoo.gamecenter.sdk.common;

import java.util.HashMap;
import java.util.Map;

/**
 * The callbacks that the game registers; each is found again by the id that travels in the
 * Intent as {@code callback_id}.
 */
public class CallbackManager {

    private static final Map<Long, IDispatcherCallback> CALLBACKS = new HashMap<Long, IDispatcherCallback>();
    /**
     * Ids start at 1 and rise by one, so 0 is never a registered id.
     */
    private static long sNextId = 1;

    public static synchronized long register(IDispatcherCallback callback) {
        long id = sNextId++;
        CALLBACKS.put(id, callback);
        return id;
    }

    public static synchronized IDispatcherCallback getCallback(long id) {
        // An id that was never registered gives null.
        return CALLBACKS.get(id);
    }
}
