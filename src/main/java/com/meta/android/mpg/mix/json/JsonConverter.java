package com.meta.android.mpg.mix.json;

/**
 * Turns objects of the types it handles into JSON values (maps of field values).
 */
public interface JsonConverter {
    /**
     * toMap is meant for objects of the types this returns true for.
     */
    boolean canHandle(Class<?> type);

    Object toMap(Object obj);
}
