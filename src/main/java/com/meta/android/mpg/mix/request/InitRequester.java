/*
 * Issues a GET to game/v1/init/config with null parameters. On success it stores the parsed config
 * in SdkCore, then hands it to the callback. A failure leaves the stored config unchanged.
 */
package com.meta.android.mpg.mix.request;

import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.bean.InitConfig;
import com.meta.android.mpg.mix.bean.ResponseResult;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.net.HttpCallback;
import com.meta.android.mpg.mix.net.HttpClient;
import com.meta.android.mpg.mix.params.ApiPathBuilder;

/**
 * Fetches the game's init config and keeps it in SdkCore before handing it on.
 */
public class InitRequester {
    private static final String initConfigUrl = ApiPathBuilder.build("game/v1/init/config");

    public void request(final Callback<InitConfig> callback) {
        HttpClient.getInstance().get(initConfigUrl, null, new HttpCallback<ResponseResult<InitConfig>>() {
            @Override
            public void onSuccess(ResponseResult<InitConfig> result) {
                // The config is stored before the callback runs, so code reached from the callback
                // that reads SdkCore.getInitConfig, such as the needBindPhone check after a login,
                // already sees the new values.
                SdkCore.getInstance().setInitConfig(result.data);
                callback.onSuccess(result.data);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }
        });
    }
}
