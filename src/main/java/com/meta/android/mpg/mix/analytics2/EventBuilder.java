/*
 * Collects one analytics event's name and parameters and hands them to a sender chosen when the
 * builder is created: EventSender inside the host cache, DefaultEventSender otherwise. Callers
 * chain addParam or addParams and finish with send().
 */
package com.meta.android.mpg.mix.analytics2;

import com.meta.android.mpg.mix.host.HostEnvironmentProvider;
import com.meta.android.mpg.mix.analytics.BaseEventSender;
import com.meta.android.mpg.mix.analytics.DefaultEventSender;
import com.meta.android.mpg.mix.analytics.EventSender;
import com.meta.android.mpg.mix.util2.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 埋点数据封装类。
 * 表示需要上报的一条埋点数据。
 */
public final class EventBuilder {
    private String eventName;
    private final Map<String, Object> params;
    private BaseEventSender backend;

    /**
     * 构造函数。
     *
     * @param eventName 事件名称
     */
    private EventBuilder(String eventName) {
        this.eventName = eventName;
        // LinkedHashMap keeps parameters in insertion order; adding an existing key replaces its
        // value but keeps its first position.
        params = new LinkedHashMap<>();
        backend = HostEnvironmentProvider.get().isInsideCache() ? new EventSender() : new DefaultEventSender();
    }

    /**
     * 静态工厂方法，创建一个新的EventBuilder实例。
     *
     * @param eventName 事件名称
     * @return EventBuilder实例
     */
    public static EventBuilder create(String eventName) {
        return new EventBuilder(eventName);
    }

    /**
     * 添加事件参数。
     * value为空时会忽略该参数。
     *
     * @param key   参数名
     * @param value 参数值
     * @return 当前EventBuilder实例，便于链式调用
     */
    public EventBuilder addParam(String key, Object value) {
        // A value is dropped only when it is null or its toString() is empty, so values such as 0L
        // or false are kept.
        if (value == null || value.toString().isEmpty()) {
            Logger.debug("key = " + key + " is null or empty");
            return this;
        }
        this.params.put(key, value);
        return this;
    }

    /**
     * 批量添加事件参数。
     *
     * @param params 参数Map
     * @return 当前EventBuilder实例，便于链式调用
     */
    public EventBuilder addParams(Map<String, Object> params) {
        // Unlike addParam, entries are not filtered here, and they replace earlier values under
        // the same keys.
        this.params.putAll(params);
        return this;
    }

    /**
     * 发送事件数据到上报模块。
     */
    public void send() {
        // send() can be called more than once, and each call passes the same map to the sender.
        backend.send(eventName, params);
    }
}
