/*
 * Calls the welfare presenter makes into the page: a loading indicator around each claim, the
 * loaded groups, a claim's result keyed by activityId, and the captcha or real-name step that a
 * refused claim needs.
 */
package com.meta.android.mpg.assistant.feature.welfare.home;

import com.meta.android.mpg.foundation.mvp.MvpView;
import com.meta.android.mpg.mix.welfare.WelfareGroup;
import com.meta.android.mpg.mix.welfare.WelfareJoinData;

import java.util.List;

/**
 * View side of the welfare page, called by the presenter.
 */
public interface WelfareView extends MvpView {

    void showLoadingView();

    void hideLoadingView();

    void showWelfareList(List<WelfareGroup> welfareList);

    void showCaptchaDialog(String activityId, boolean isCouponType);

    void onJoinDataUpdated(WelfareJoinData welfareJoinData, String activityId);

    void showRealNameAuth(String activityId);
}
