package com.meta.android.mpg.mix.event;

/**
 * Receives events from EventDispatcher, always on the main thread.
 */
public interface EventListener {
    /**
     * Called on the main thread, so long work here blocks the UI.
     */
    void onEvent(Event event);
}
