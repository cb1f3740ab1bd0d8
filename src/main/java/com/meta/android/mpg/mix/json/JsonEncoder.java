package com.meta.android.mpg.mix.json;

/**
 * Turns one value into a JSON value: strings, numbers, booleans and characters stay as they are,
 * any other object becomes the map of its fields.
 */
public class JsonEncoder {
    /**
     * One adapter is shared by every encode call.
     */
    private static final ReflectiveJsonAdapter ADAPTER = new ReflectiveJsonAdapter();

    public static Object encode(Object value) {
        // null comes back as null, not JSONObject.NULL.
        if (value == null || value instanceof String || value instanceof Number
                || value instanceof Boolean || value instanceof Character) {
            return value;
        }
        // Every other type, lists and maps included, goes to the adapter.
        return ADAPTER.toMap(value);
    }
}
