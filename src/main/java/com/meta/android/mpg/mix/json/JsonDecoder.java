package com.meta.android.mpg.mix.json;

import org.json.JSONObject;
import org.json.alipay.b;

import java.lang.reflect.Type;

/**
 * Turns one JSON value into a value of the given type: a JSON object into an object of that class,
 * a number into the field's number type; other values are kept as they are.
 */
public class JsonDecoder {
    /**
     * One adapter is shared by every decode call.
     */
    private static final ReflectiveJsonAdapter ADAPTER = new ReflectiveJsonAdapter();

    public static Object decode(Object value, Type type) {
        // Both a Java null and JSON's null (JSONObject.NULL) decode to null, whatever the target
        // type.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof b) {
            return ADAPTER.fromJson(value, type);
        }
        // Narrows like a Java cast: 3.9 to int gives 3, and 300 to byte gives 44.
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == long.class || type == Long.class) {
                return number.longValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            } else if (type == float.class || type == Float.class) {
                return number.floatValue();
            } else if (type == short.class || type == Short.class) {
                return number.shortValue();
            } else if (type == byte.class || type == Byte.class) {
                return number.byteValue();
            }
        }
        // A number whose target is none of the types above, e.g. BigDecimal or Object, comes back
        // unchanged, as does any other value.
        return value;
    }
}
