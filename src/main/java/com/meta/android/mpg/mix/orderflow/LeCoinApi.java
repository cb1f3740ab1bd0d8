/*
 * Wraps two JSON POST requests to the backend, with paths built by ApiPathBuilder and sent through
 * the shared HttpClient. Each result goes to the caller's HttpCallback with no further handling
 * here.
 */
package com.meta.android.mpg.mix.orderflow;

import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.net.HttpCallback;
import com.meta.android.mpg.mix.net.HttpClient;
import com.meta.android.mpg.mix.params.ApiPathBuilder;
import com.meta.android.mpg.mix.recharge.ProductInfo;
import com.meta.android.mpg.mix.recharge.LeCoinInfo;
import com.meta.android.mpg.mix.bean.ResponseResult;
import com.meta.android.mpg.payment.model.PayInfo;

import java.util.HashMap;
import java.util.Map;

public class LeCoinApi {

    public LeCoinApi() {
    }

    /**
     * Asks for the current user's balance, with the coin type fixed to the string "1".
     */
    public void queryBalance(HttpCallback<ResponseResult<LeCoinInfo>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("coinType", "1");
        HttpClient.getInstance().postJson(ApiPathBuilder.build("lecoin/v1/lecoin/user/balance"),
                params, callback);
    }

    public void calcPrice(PayInfo payInfo,
                          HttpCallback<ResponseResult<ProductInfo>> callback) {

        Map<String, Object> params = new HashMap<>();
        params.put("gamePackage", SdkCore.getInstance().getPackageName());
        params.put("productId", payInfo.getCpOrderId());
        params.put("productName", payInfo.getProductName());
        params.put("productPrice", payInfo.getPrice());
        // The order is priced as one unit, so the same price fills productPrice, totalPrice and
        // originalPrice. The game's cpOrderId goes in as productId.
        params.put("productNum", 1);
        params.put("totalPrice", payInfo.getPrice());
        params.put("originalPrice", payInfo.getPrice());

        HttpClient.getInstance().postJson(ApiPathBuilder.build("order/v1/lecoin/calc"),
                params, callback);
    }

}
