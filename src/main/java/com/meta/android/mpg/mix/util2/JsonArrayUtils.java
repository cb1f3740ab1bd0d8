package com.meta.android.mpg.mix.util2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonArrayUtils {

    /**
     * The array's elements; JSON null becomes null and an object a Map of its values as text.
     * A null array gives null.
     */
    public static Object[] toArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        Object[] result = new Object[array.length()];
        for (int i = 0; i < result.length; i++) {
            Object value = array.opt(i);
            if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                Map<String, String> map = new HashMap<>();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Values become text: 5 becomes "5", and a nested object or array becomes its
                    // JSON text. JSON null stays null.
                    map.put(key, object.isNull(key) ? null : object.optString(key));
                }
                value = map;
            }
            // A top-level JSON null becomes null. Nested arrays stay JSONArray.
            result[i] = value == JSONObject.NULL ? null : value;
        }
        return result;
    }
}
