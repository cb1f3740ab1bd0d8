/*
 * Presenter of the welfare page: reloadData fetches the welfare groups, keeps them for
 * getWelfareList and hands them to the view. joinWelfare and joinWelfareWithCaptcha both post a
 * claim through one private join, differing only in whether a captcha token goes with it. A
 * refused claim whose code asks for a captcha or a real name makes the view open the matching
 * step; any other refusal shows the server's message. Every claim outcome is reported as an
 * analytics event, success or failure.
 */
package com.meta.android.mpg.assistant.feature.welfare.home;

import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.bean.ResponseResult;
import com.meta.android.mpg.mix.net.HttpCallback;
import com.meta.android.mpg.mix.net.HttpClient;
import com.meta.android.mpg.mix.params.ApiPathBuilder;
import com.meta.android.mpg.mix.welfare.WelfareGroup;
import com.meta.android.mpg.mix.welfare.WelfareJoinData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the game's welfare groups and claims an item. The server refuses a claim with
 * {@link #CODE_NEED_CAPTCHA} until it comes with a passed captcha's token, and with
 * {@link #CODE_NEED_REAL_NAME} while the user has no real name.
 */
public class WelfarePresenter extends BasePresenter<WelfareView> implements WelfareContract {
    public static final int CODE_NEED_CAPTCHA = 10010;
    public static final int CODE_NEED_REAL_NAME = 10011;

    private List<WelfareGroup> welfareList;

    public WelfarePresenter(WelfareView view) {
        super(view);
    }

    @Override
    public void reloadData() {
        showLoading();
        HttpClient.getInstance().get(ApiPathBuilder.build("welfare/v1/list"), null,
                new HttpCallback<ResponseResult<List<WelfareGroup>>>() {
                    @Override
                    public void onSuccess(ResponseResult<List<WelfareGroup>> result) {
                        // Stored even when no view is attached, so getWelfareList can return it
                        // later; it is null if the server sent no data.
                        welfareList = result.data;
                        if (view != null) {
                            view.showWelfareList(welfareList);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // On failure welfareList keeps any list loaded earlier.
                        showError(message);
                    }
                });
    }

    @Override
    public void joinWelfareWithCaptcha(String activityId, String captchaToken, boolean isCouponType) {
        join(activityId, captchaToken, isCouponType);
    }

    @Override
    public void joinWelfare(String activityId, boolean isCouponType) {
        join(activityId, null, isCouponType);
    }

    private void join(final String activityId, String captchaToken, final boolean isCouponType) {
        Map<String, Object> params = new HashMap<>();
        params.put("activityId", activityId);
        // goodsType is "coupon" for coupon items and "cdkey" for every other item.
        params.put("goodsType", isCouponType ? "coupon" : "cdkey");
        // Without a token the field is left out rather than sent empty; joinWelfare always takes
        // this path.
        if (captchaToken != null) {
            params.put("captchaToken", captchaToken);
        }
        // The loading view shown here is hidden in both outcomes below, but only while a view is
        // present.
        if (view != null) {
            view.showLoadingView();
        }
        HttpClient.getInstance().post(ApiPathBuilder.build("welfare/v1/join"), params,
                new HttpCallback<ResponseResult<WelfareJoinData>>() {
                    @Override
                    public void onSuccess(ResponseResult<WelfareJoinData> result) {
                        // Reported before the view check, so analytics records every claim even
                        // with no view attached.
                        IntermodalEvents.reportWelfarePageReceiveButtonClick(activityId, isCouponType, true, null);
                        if (view != null) {
                            view.hideLoadingView();
                            view.onJoinDataUpdated(result.data, activityId);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        IntermodalEvents.reportWelfarePageReceiveButtonClick(activityId, isCouponType, false, message);
                        // With no view nothing is shown, though the failure was already reported
                        // above.
                        if (view == null) {
                            return;
                        }
                        view.hideLoadingView();
                        // Code 10010 opens the captcha dialog for the same activity and item type,
                        // and 10011 the real-name step.
                        if (code == CODE_NEED_CAPTCHA) {
                            view.showCaptchaDialog(activityId, isCouponType);
                        } else if (code == CODE_NEED_REAL_NAME) {
                            view.showRealNameAuth(activityId);
                        } else {
                            view.showToast(message);
                        }
                    }
                });
    }

    @Override
    public List<WelfareGroup> getWelfareList() {
        return welfareList;
    }
}
