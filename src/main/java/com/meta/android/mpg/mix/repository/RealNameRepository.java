/*
 * Issues a GET to user/v1/realname/info with an empty parameter map, and HttpCallback parses the
 * body into ResponseResult<AuthInfo>. Both outcomes go to the inherited DefaultDispatcher methods,
 * which receive the whole result or the error code and message. The data is not unwrapped here.
 */
package com.meta.android.mpg.mix.repository;

import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.bean.DefaultDispatcher;
import com.meta.android.mpg.mix.bean.ResponseResult;
import com.meta.android.mpg.mix.net.HttpCallback;
import com.meta.android.mpg.mix.net.HttpClient;
import com.meta.android.mpg.mix.params.ApiPathBuilder;

import java.util.HashMap;

/**
 * Reads the real-name identity the server keeps for the logged-in account (by its uuid header).
 */
public class RealNameRepository extends DefaultDispatcher {

    public void loadAuthInfo(final Callback<RealNameResult.AuthInfo> callback) {
        HttpClient.getInstance().get(ApiPathBuilder.build("user/v1/realname/info"), new HashMap<String, Object>(),
                new HttpCallback<ResponseResult<RealNameResult.AuthInfo>>() {
                    @Override
                    public void onSuccess(ResponseResult<RealNameResult.AuthInfo> result) {
                        // Passes the whole ResponseResult, not just its data; the inherited
                        // dispatcher decides what the callback receives.
                        dispatchResult(callback, result);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // The code and message are handed on exactly as HttpClient reported them.
                        dispatchError(callback, code, message);
                    }
                });
    }
}
