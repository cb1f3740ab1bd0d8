/*
 * Builds URL-encoded query strings from parameter maps for GET URLs and form bodies. Each name and
 * value passes through URLEncoder, using UTF-8 unless another charset is given.
 */
package com.meta.android.mpg.mix.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

final class UrlUtils {

    private static String encode(String content, String encoding) {
        try {
            // A null charset falls back to UTF-8; an unsupported charset name is rethrown
            // unchecked as IllegalArgumentException.
            return URLEncoder.encode(content, encoding != null ? encoding : "UTF-8");
        } catch (UnsupportedEncodingException problem) {
            throw new IllegalArgumentException(problem);
        }
    }

    static String buildUrl(String url, Map<String, Object> params) {
        // An empty map yields the URL with a trailing "?", which is why HttpClient calls this only
        // for non-empty params.
        return url + "?" + buildQuery(params);
    }

    static String buildQuery(Map<String, Object> params) {
        return buildQuery(params, "UTF-8");
    }

    static String buildQuery(Map<String, Object> params, String charset) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            Set<Map.Entry<String, Object>> entries = params.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                String encodedName = encode(entry.getKey(), charset);
                // A null value becomes an empty value; e.g. {q="a b"} gives "q=a+b", and {x=null}
                // gives "x=", since URLEncoder turns spaces into "+".
                String value = entry.getValue() != null ? encode(entry.getValue().toString(), charset) : "";
                // "&" is added only between pairs, so the query never starts or ends with a
                // separator.
                if (query.length() > 0) {
                    query.append("&");
                }
                query.append(encodedName).append("=").append(value);
            }
        }
        return query.toString();
    }
}
