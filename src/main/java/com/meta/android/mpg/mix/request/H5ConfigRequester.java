/*
 * Issues a GET to game/v1/h5/config with null parameters and hands only the parsed list of links
 * to the callback. A failure is passed on unchanged.
 */
package com.meta.android.mpg.mix.request;

import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.bean.LinkItem;
import com.meta.android.mpg.mix.bean.ResponseResult;
import com.meta.android.mpg.mix.net.HttpCallback;
import com.meta.android.mpg.mix.net.HttpClient;
import com.meta.android.mpg.mix.params.ApiPathBuilder;

import java.util.List;

/**
 * Fetches the server's H5 links, which replace the preset menu links of the same code.
 */
public class H5ConfigRequester {
    /**
     * The path is built once, at class initialization, and the same string is reused for every
     * request.
     */
    private static final String h5ConfigUrl = ApiPathBuilder.build("game/v1/h5/config");

    public void request(final Callback<List<LinkItem>> callback) {
        HttpClient.getInstance().get(h5ConfigUrl, null, new HttpCallback<ResponseResult<List<LinkItem>>>() {
            @Override
            public void onSuccess(ResponseResult<List<LinkItem>> result) {
                // Only data is passed on, so a null list in the reply reaches the callback as
                // null; the callback itself must not be null.
                callback.onSuccess(result.data);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }
        });
    }
}
