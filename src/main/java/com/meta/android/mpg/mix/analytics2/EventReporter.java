/*
 * Entry point for building analytics events; outside the host cache, each event starts with the
 * session uuid as its "uuid" parameter.
 */
package com.meta.android.mpg.mix.analytics2;

import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.mix.host.HostEnvironmentProvider;
import com.meta.android.mpg.mix.util2.StringUtils;

/**
 * 埋点上报类，负责将事件和参数交给上报模块。
 */
public class EventReporter {
    /**
     * 创建一个新的事件构建器。
     * 非宿主模式下会自动添加uuid参数。
     *
     * @param eventName 事件名称
     * @return EventBuilder 事件构建器实例
     */
    public static EventBuilder newEvent(String eventName) {
        EventBuilder newEvent = EventBuilder.create(eventName);
        if (!HostEnvironmentProvider.get().isInsideCache()) {
            // The uuid is normalized before the empty check, so a uuid that is empty after
            // normalizing adds no parameter.
            String uuid = StringUtils.normalize(SessionManager.getInstance().getUuid());
            if (!StringUtils.isEmpty(uuid)) {
                newEvent.addParam("uuid", uuid);
            }
        }
        return newEvent;
    }

    /**
     * 上报指定事件名称的埋点，不带参数。
     *
     * @param eventName 事件名称
     */
    public static void report(String eventName) {
        // Sends only the event name, plus the uuid when newEvent added it.
        newEvent(eventName).send();
    }
}
