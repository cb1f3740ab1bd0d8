/*
 * Converts objects to and from JSON text through one shared Gson instance.
 */
package com.meta.android.mpg.mix.util2;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson conversions; text that doesn't parse gives null.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // Routes through the Type overload so both share one error path; for a generic target such
        // as a list, pass a TypeToken's Type.
        return fromJson(json, (Type) clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            // Only JsonParseException, which covers syntax errors, is caught; any other exception
            // reaches the caller.
            Logger.e("fromJson failed", e);
            return null;
        }
    }
}
