/*
 * Turns the bridge's JSON text into a method name, a positional argument array read from the
 * "param" key, and an optional async callback name for exec.
 */
package com.meta.android.mpg.mix.jsbridge;

import com.meta.android.mpg.mix.util2.JsonArrayUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsRequest {
    public String method;
    public Object[] params;
    public String asyncCallback;


    /**
     * Returns null only when the text is not a JSON object; absent method or asyncCallback fields
     * come back as empty strings.
     */
    public static JsRequest parse(String json) {
        JsRequest request = null;

        try {

            JSONObject jsonObject = new JSONObject(json);
            String method = jsonObject.optString("method");
            JSONArray paramsArr = jsonObject.optJSONArray("param");
            String asyncCallback = jsonObject.optString("asyncCallback");

            request = new JsRequest();
            request.method = method;
            request.params = JsonArrayUtils.toArray(paramsArr);
            request.asyncCallback = asyncCallback;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return request;
    }

}
