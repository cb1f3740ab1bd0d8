/*
 * JSON request body: getContent serializes the parameter map with org.json's JSONObject, and a
 * null map gives an empty string rather than "{}".
 */
package com.meta.android.mpg.mix.net;

import java.util.Map;

import org.json.JSONObject;

import com.meta.android.mpg.mix.http.RequestBody;

public class JsonBody extends RequestBody {

    private Map<String, Object> params;

    public JsonBody(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public String getContent() {
        return this.params == null ? "" : new JSONObject(params).toString();
    }
}
