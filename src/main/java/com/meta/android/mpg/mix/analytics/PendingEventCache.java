/*
 * Keeps events whose send through AnalyticsReflector failed, keyed by their kind and name pair,
 * and tries them again. Everything is static, so one queue serves the whole process. The queue is
 * replayed when the app comes to the foreground and after any successful send reported through
 * onSuccess.
 */
package com.meta.android.mpg.mix.analytics;

import com.meta.android.mpg.mix.analytics2.KeyValuePair;
import com.meta.android.mpg.mix.lifecycle2.AppStateMonitor;
import com.meta.android.mpg.mix.util2.Logger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class PendingEventCache {
    /**
     * LinkedHashMap keeps first-insertion order, so replays go oldest first.
     */
    private static Map<KeyValuePair, Map<String, Object>> pending = new LinkedHashMap<>();
    private static boolean initialized;

    public static void sendAll() {
        if (pending.isEmpty()) {
            return;
        }
        // Replay stops at the first failure: entries already sent are gone, and the failing one
        // and those after it wait for the next call.
        Iterator<Map.Entry<KeyValuePair, Map<String, Object>>> iterator = pending.entrySet().iterator();
        try {
            while (iterator.hasNext()) {
                Map.Entry<KeyValuePair, Map<String, Object>> entity = iterator.next();
                KeyValuePair kv = entity.getKey();
                Map<String, Object> params = entity.getValue();
                Object event = AnalyticsReflector.getInstance().createEvent(kv.getKey(), kv.getValue());
                AnalyticsReflector.getInstance().sendEvent(event, params);
                // Removed only after sendEvent returns, so an entry that throws stays queued.
                iterator.remove();
                Logger.log("send cache event .", kv.getKey());
            }
        } catch (Exception e) {
            Logger.log("send cache event fail.", e);
        }
    }

    public static void remove(KeyValuePair key) {
        pending.remove(key);
    }

    /**
     * A second failure with an equal key replaces the stored params but keeps the key's original
     * place in the order.
     */
    public static void put(KeyValuePair key, Map<String, Object> params) {
        pending.put(key, params);
    }

    /**
     * Registers once for foreground changes, so events left by a failed send go out again when
     * the app comes back.
     */
    public static synchronized void init() {
        // The flag makes repeated calls register only one listener.
        if (!initialized) {
            initialized = true;
            AppStateMonitor.getInstance().addListener(new AppStateMonitor.StateListener() {
                @Override
                public void onForeground() {
                    sendAll();
                }

                @Override
                public void onBackground() {
                }
            });
        }
    }

    /**
     * A delivered event means the host library is reachable, so the queued ones follow it.
     */
    public static void onSuccess(KeyValuePair key) {
        // The delivered key is removed first so the replay does not send it again.
        remove(key);
        sendAll();
    }

    public static void onFailure(KeyValuePair key, Map<String, Object> params) {
        put(key, params);
    }

}
