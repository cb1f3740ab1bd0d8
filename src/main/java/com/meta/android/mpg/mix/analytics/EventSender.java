/*
 * Sends one analytics event: it merges the common fields with the caller's data, creates and sends
 * the event through AnalyticsReflector, and tells PendingEventCache whether the send worked.
 */
package com.meta.android.mpg.mix.analytics;

import com.meta.android.mpg.mix.analytics2.KeyValuePair;
import com.meta.android.mpg.mix.util2.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description Analysis observation data sending class
 */
public class EventSender extends BaseEventSender {

    /**
     * @Description Send observation event
     */
    @Override
    public void send(String eventName, Map<String, Object> data) {
        PendingEventCache.init();
        KeyValuePair pair = new KeyValuePair(eventName, "");
        Map<String, Object> eventData = new HashMap<>();
        // Common fields
        eventData.putAll(getCommonParams());
        // Caller data is merged after the common fields, so a caller key such as gameid replaces
        // the common value of the same name.
        eventData.putAll(data);
        try {
            Object event = AnalyticsReflector.getInstance().createEvent(pair.getKey(), pair.getValue());
            AnalyticsReflector.getInstance().sendEvent(event, eventData);
            Logger.log("send event success.", pair.getKey(), pair.getValue());
            PendingEventCache.onSuccess(pair);
        } catch (Exception e) {
            PendingEventCache.onFailure(pair, eventData);
            Logger.log("send event fail.", pair.getKey(), pair.getValue(), e);
        }
    }

}
