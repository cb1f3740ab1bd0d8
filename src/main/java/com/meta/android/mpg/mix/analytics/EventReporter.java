package com.meta.android.mpg.mix.analytics;

import com.meta.android.mpg.mix.http.HttpEngine;
import com.meta.android.mpg.mix.http.HttpEngineFactory;
import com.meta.android.mpg.mix.http.RequestBody;
import com.meta.android.mpg.mix.http.Response;
import com.meta.android.mpg.mix.http.ResponseCallback;
import com.meta.android.mpg.mix.lifecycle2.AppStateMonitor;
import com.meta.android.mpg.mix.config.ServerConfig;
import com.meta.android.mpg.mix.storage.EventDatabase;
import com.meta.android.mpg.mix.bean.EventData;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DebugLog;
import com.meta.android.mpg.mix.util2.JsonUtils;
import com.meta.android.mpg.mix.util2.Logger;
import com.meta.android.mpg.mix.util2.TaskExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Uploads stored events when the app changes foreground or background state. Events are first
 * written to EventDatabase. They go to memoryCache only when the insert fails.
 */
public class EventReporter implements AppStateMonitor.StateListener {
    private List<Map<String, Object>> memoryCache = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private final AtomicBoolean dbFlushing = new AtomicBoolean(false);

    private EventReporter() {
    }

    /**
     * Posts at most the first 20 cached events. They are removed only on success, so a failure
     * leaves them for the next flush. memoryCache is touched from executor and callback threads,
     * so it is a synchronized list.
     */
    private void flushMemoryCache() {
        if (memoryCache.isEmpty()) {
            return;
        }
        final List<Map<String, Object>> batch = new ArrayList<>();
        // The batch is copied out of subList so that later changes to memoryCache cannot
        // invalidate it while the request is in flight.
        synchronized (memoryCache) {
            batch.addAll(memoryCache.subList(0, Math.min(memoryCache.size(), 20)));
        }
        postLogs(batch, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                DebugLog.i("sendMemoryCache success");
                memoryCache.removeAll(batch);
            }

            @Override
            public void onFailure(Exception e) {
                DebugLog.d("sendMemoryCache failed. " + e.getMessage());
            }
        });

    }


    /**
     * Holder idiom. The JVM initializes INSTANCE once, lazily and thread-safely, on the first
     * getInstance call.
     */
    private static class Holder {
        private static final EventReporter INSTANCE = new EventReporter();
    }

    public static EventReporter getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Wraps the list as {"log": [...]}. JSON is built lazily inside getContent, when the sender asks
     * for it.
     */
    private static void postLogs(final List<Map<String, Object>> logs, ResponseCallback responseCallback) {
        DebugLog.d("sendLog body body: ");

        Map<String, Object> param = new HashMap<>();
        param.put("log", logs);
        HttpEngine sender = HttpEngineFactory.create(AppContext.getApplication(), 1);
        sender.request(ServerConfig.getInstance().getEventUrl(), "POST", RequestHeaders.getHeaders(), new RequestBody() {
            @Override
            public String getContent() {
                String body = JsonUtils.toJson(param);
                Logger.log("sendCacheEvent body: " + body);
                return body;
            }
        }, responseCallback);
    }


    /**
     * On the executor, loads up to 20 stored rows and posts them. Rows are deleted only after a
     * successful response, so a failed post resends the same rows next time. A flush that starts
     * while a batch is in flight does nothing, so no row is sent twice.
     */
    private void flushDbCache() {
        if (!dbFlushing.compareAndSet(false, true)) {
            return;
        }
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<EventData> events = EventDatabase.getInstance().queryEvents();
                if (events.isEmpty()) {
                    DebugLog.i("no more db cache event");
                    dbFlushing.set(false);
                    return;
                }
                final List<Map<String, Object>> body = new ArrayList<>();
                for (EventData data : events) {
                    body.add(data.convertToMap());
                }
                if (body.isEmpty()) {
                    DebugLog.i("no more db cache event 2");
                    dbFlushing.set(false);
                    return;
                }
                postLogs(body, new ResponseCallback() {
                    @Override
                    public void onResponse(Response response) {
                        DebugLog.i( "xxxx====send db cache event success.");
                        try {
                            EventDatabase.getInstance().deleteEvents(events);
                        } finally {
                            dbFlushing.set(false);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        DebugLog.d( "xxxx====send db cache event fail.", e);
                        dbFlushing.set(false);
                    }
                });
            }
        });

    }

    @Override
    public void onForeground() {
        flush();
    }


    /**
     * Persists an event off the calling thread. EventDatabase.insert catches its own errors and
     * returns 0 or -1 then, so a row id below 1 sends the event to memoryCache.
     */
    public void saveEvent(final Map<String, Object> event) {

        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String json = JsonUtils.toJson(event);
                try {
                    if (EventDatabase.getInstance().insert(json, System.currentTimeMillis()) < 1) {
                        memoryCache.add(event);
                    }
                } catch (Exception e) {
                    memoryCache.add(event);
                }
            }
        });
    }

    /**
     * Registers as listener, then flushes once so that anything left from an earlier run is sent
     * at startup.
     */
    public void init() {
        AppStateMonitor.getInstance().addListener(this);
        AppStateMonitor.getInstance().addCallback(this);
        flush();
    }

    /**
     * Memory cache goes first. Both steps only start asynchronous work, so synchronized here does
     * not serialize the uploads themselves.
     */
    public synchronized void flush() {
        // 1 send all task memory
        flushMemoryCache();
        // 2 send all db event.
        flushDbCache();
    }

    @Override
    public void onBackground() {
        flush();
    }
}
