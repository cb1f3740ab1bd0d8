package com.meta.android.mpg.mix.json;

import java.lang.reflect.Type;

/**
 * Builds objects of the types it handles from JSON values.
 */
public interface JsonTypeConverter {
    boolean canHandle(Class<?> type);

    /**
     * type is the full target type, which may carry generic arguments beyond the class that
     * canHandle was asked about.
     */
    Object fromJson(Object json, Type type);
}
