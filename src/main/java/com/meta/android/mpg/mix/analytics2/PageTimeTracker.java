package com.meta.android.mpg.mix.analytics2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 页面停留时长埋点上报模块。
 * 负责记录页面进入时间，并在页面退出时上报停留时长。
 */
public final class PageTimeTracker {
    // 记录每个页面的进入时间，key为页面名
    private final Map<String, Long> pageEnterTimes = new ConcurrentHashMap<>();

    private PageTimeTracker() {
    }

    /**
     * 单例模式获取实例。
     */
    public static PageTimeTracker getInstance() {
        return PageTimeHolder.instance;
    }

    private static class PageTimeHolder {
        private static final PageTimeTracker instance = new PageTimeTracker();
    }

    /**
     * 标记页面退出，上报停留时长。
     * @param pageName 页面名称
     */
    public void markPageExit(String pageName) {
        // An exit with no matching enter reports nothing. The stored time is taken out, so a
        // second exit reports nothing until the page is entered again.
        if (!pageEnterTimes.containsKey(pageName)) {
            return;
        }
        Long start;
        synchronized (pageEnterTimes) {
            start = pageEnterTimes.remove(pageName);
        }
        if (start == null) {
            return;
        }
        // The duration is measured in milliseconds on the wall clock, so a change to the system
        // time can skew it, even make it negative.
        long pageTime = System.currentTimeMillis() - start;
        EventReporter.newEvent("event_intermodal_sdk_page_time")
                .addParam("page_name", pageName)
                .addParam("page_time", pageTime)
                .send();
    }

    /**
     * 标记页面进入，记录进入时间。
     * @param pageName 页面名称
     */
    public void markPageEnter(String pageName) {
        synchronized (pageEnterTimes) {
            // A repeated enter overwrites the earlier start time, and the duration then counts
            // from the latest enter.
            pageEnterTimes.put(pageName, System.currentTimeMillis());
        }
    }
}
