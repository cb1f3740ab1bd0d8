/*
 * Form-encoded request body: getContent turns the parameter map into a UTF-8 query string through
 * UrlUtils, or an empty string when the map is null.
 */
package com.meta.android.mpg.mix.net;

import java.util.Map;

import com.meta.android.mpg.mix.http.RequestBody;

public class FormBody extends RequestBody {

    private Map<String, Object> params;

    public FormBody(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public String getContent() {
        return params == null ? "" : UrlUtils.buildQuery(params);
    }
}
