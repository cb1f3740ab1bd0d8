/*
 * Builds a new header map with a fixed app key for each event POST.
 */
package com.meta.android.mpg.mix.analytics;

import java.util.HashMap;
import java.util.Map;

public class RequestHeaders {
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-MCS-AppKey", "cDEwMDAx");
        return headers;
    }
}
