package org.json.alipay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the JSON object class bundled (under this name) in the Alipay SDK, which can't be
 * had here. It hands on to org.json.JSONObject: b(key) tells whether the key is there, a(key) gives
 * its value, a nested object again as a b.
 */
public class b {
    private final JSONObject json;

    public b(String text) throws JSONException {
        this(new JSONObject(text));
    }

    private b(JSONObject json) {
        this.json = json;
    }

    public boolean b(String key) {
        return json.has(key);
    }

    public Object a(String key) {
        Object value = json.opt(key);
        return value instanceof JSONObject ? new b((JSONObject) value) : value;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
