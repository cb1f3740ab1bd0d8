/*
 * Process-wide event bus held in a holder-class singleton, created when first requested. Global
 * and per-code listeners live in copy-on-write lists, so registering or unregistering during a
 * dispatch leaves the loop in progress untouched. Each dispatch wraps the code and optional data
 * in a single Event, hands the delivery to MainThread.run, and there calls global listeners first
 * and then those of that code.
 */
package com.meta.android.mpg.mix.D4;

import android.os.Bundle;

import com.meta.android.mpg.mix.event.Event;
import com.meta.android.mpg.mix.event.EventListener;
import com.meta.android.mpg.mix.util2.MainThread;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process event bus. A listener registered without a code receives every event; one registered
 * with a code receives only that code. Events are delivered on the main thread, inline when
 * dispatched from it.
 */
public class EventDispatcher {
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, List<EventListener>> codeListeners = new ConcurrentHashMap<>();

    public static EventDispatcher getInstance() {
        return Holder.INSTANCE;
    }

    public void register(EventListener listener) {
        // The contains check keeps one entry per listener, so registering twice still delivers
        // each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(EventListener listener) {
        listeners.remove(listener);
    }

    public boolean hasListener(EventListener listener) {
        return listeners.contains(listener);
    }

    /**
     * The list for a code is created on first registration and kept afterwards, even once emptied.
     */
    public void register(int code, EventListener listener) {
        List<EventListener> list = codeListeners.get(code);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            codeListeners.put(code, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregister(int code, EventListener listener) {
        List<EventListener> list = codeListeners.get(code);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void dispatch(int code) {
        dispatch(code, null);
    }

    public void dispatch(int code, Bundle data) {
        // One Event object is shared by every listener of this dispatch.
        final Event event = new Event(code, data);
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                // A listener registered both globally and for this code receives the same event
                // twice.
                for (EventListener listener : listeners) {
                    listener.onEvent(event);
                }
                // Looked up when the runnable runs, not when dispatch is called, so a listener
                // registered for the code in between is included.
                List<EventListener> list = codeListeners.get(event.getCode());
                if (list != null) {
                    for (EventListener listener : list) {
                        listener.onEvent(event);
                    }
                }
            }
        });
    }

    private static class Holder {
        private static final EventDispatcher INSTANCE = new EventDispatcher();
    }
}
