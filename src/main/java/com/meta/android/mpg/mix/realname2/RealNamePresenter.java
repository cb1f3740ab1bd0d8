/*
 * Fetches the real-name auth info from a repository and pushes it to the view, wrapping the
 * request in loading calls.
 */
package com.meta.android.mpg.mix.realname2;

import android.text.TextUtils;

import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.repository.RealNameRepository;

public class RealNamePresenter extends BasePresenter<RealNameInfoView> implements RealNameContract {

    private RealNameRepository repository;


    public RealNamePresenter(RealNameInfoView mvpView) {
        super(mvpView);
        repository = new RealNameRepository();
    }


    /**
     * The flag controls both the indicator and the failure toast, so a quiet reload with false
     * fails silently; hideLoading still runs on either outcome.
     */
    public void loadRealNameInfo(boolean showLoading) {
        if (showLoading) {
            showLoading();
        }
        repository.loadAuthInfo(new Callback<RealNameResult.AuthInfo>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                hideLoading();
                if (showLoading) {
                    // Falls back to a fixed Chinese message when the repository gives an empty or
                    // null msg.
                    showToast(TextUtils.isEmpty(msg) ? "获取实名信息失败" : msg);
                }
            }

            @Override
            public void onSuccess(RealNameResult.AuthInfo authInfo) {
                hideLoading();
                // The view may be detached by the time the callback runs, and a null result is
                // dropped rather than shown.
                if (view != null && authInfo != null) {
                    view.showRealNameInfo(authInfo.getRealName(), authInfo.getCardNo());
                }
            }
        });
    }
}
