/*
 * Holds one reported event: an id, a JSON payload kept as a string, and a timestamp. convertToMap
 * parses the payload again on every call and does not cache the result.
 */
package com.meta.android.mpg.mix.bean;

import com.google.gson.reflect.TypeToken;
import com.meta.android.mpg.mix.util2.JsonUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * 上报实体类
 */
public class EventData implements Serializable {
    //上报id
    private long eventId;
    //上报数据 json 格式
    private String data;
    //上报时间戳
    private long timestamp;

    public EventData(long eventId, String data, long timestamp) {
        this.eventId = eventId;
        this.data = data;
        this.timestamp = timestamp;
    }

    /**
     * Parses data through JsonUtils with a Gson TypeToken for Map<String, Object>, so nested JSON
     * objects come back as maps.
     */
    public Map<String, Object> convertToMap() {
        return JsonUtils.fromJson(data, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    public String getData() {
        return data;
    }

    public long getEventId() {
        return eventId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // The label EventDataEntity and the quotes around the numeric eventId are only display
        // text.
        return "EventDataEntity{" +
                "eventId='" + eventId + '\'' +
                ", data='" + data + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
