package com.meta.android.mpg.mix.event;

import android.os.Bundle;

/**
 * One event sent through EventDispatcher: its code and optional data.
 */
public class Event {
    private final int code;
    private final Bundle data;

    /**
     * Data may be null, so listeners must check getData.
     */
    public Event(int code, Bundle data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    /**
     * May be null.
     */
    public Bundle getData() {
        return data;
    }
}
