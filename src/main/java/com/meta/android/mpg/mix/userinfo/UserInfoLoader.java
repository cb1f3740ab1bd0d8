/*
 * Issues a GET to user/v1/info with an empty parameter map, and HttpCallback parses the body into
 * ResponseResult<UserInfo>, the real-name age and member fields. Both success and failure go to
 * the inherited DefaultDispatcher methods without being unwrapped or stored here.
 */
package com.meta.android.mpg.mix.userinfo;

import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.bean.DefaultDispatcher;
import com.meta.android.mpg.mix.bean.ResponseResult;
import com.meta.android.mpg.mix.model.UserInfo;
import com.meta.android.mpg.mix.net.HttpCallback;
import com.meta.android.mpg.mix.net.HttpClient;
import com.meta.android.mpg.mix.params.ApiPathBuilder;

import java.util.HashMap;

/**
 * Loads the logged-in account's user info (real-name age, member state) from the server.
 */
public class UserInfoLoader extends DefaultDispatcher {

    /**
     * The callback is not called directly; it is held by the anonymous HttpCallback until the
     * reply arrives.
     */
    public void load(final Callback<UserInfo> callback) {
        HttpClient.getInstance().get(ApiPathBuilder.build("user/v1/info"), new HashMap<String, Object>(),
                new HttpCallback<ResponseResult<UserInfo>>() {
                    @Override
                    public void onSuccess(ResponseResult<UserInfo> result) {
                        // Passes the whole ResponseResult, not just its data, so the dispatcher
                        // can look at the server's result before the caller does.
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
