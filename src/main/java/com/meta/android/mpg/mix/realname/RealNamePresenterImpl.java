/*
 * Validates the name and ID number typed into the real-name dialog, then submits them through
 * RealNameManager and relays the outcome. The dialog passes extras through setExtras after
 * construction, and authenticate uses them for the submit and result analytics. The async callback
 * reports the result, hides loading and hands the result back to the view's onResult.
 */
package com.meta.android.mpg.mix.realname;

import android.text.TextUtils;

import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.internal.feature.realname.RealNameManager;
import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.repository.RealNameRepository;

import java.util.Map;

public class RealNamePresenterImpl extends BasePresenter<RealNameResultCallback> implements RealNameContract {
    public Map<String, Object> extras;

    public RealNamePresenterImpl(RealNameResultCallback realNameResultCallback) {
        super(realNameResultCallback);
        new RealNameRepository();
    }

    //实名认证
    public void authenticate(String name, String idNumber, final int from) {
        // Checks run in order and stop at the first failure: both fields non-empty, name 2 to 15
        // characters, ID 15 to 18 characters. Example: name "A" with a non-empty ID fails the
        // name-length check, while an 18-character ID passes here whatever its characters.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
            showError(ResUtils.getString("mpg_error_name_no_input"));
            return;
        }
        if (name.length() < 2 || name.length() > 15) {
            showError(ResUtils.getString("mpg_error_name_too_short"));
            return;
        }
        //身份证号码
        if (idNumber.length() < 15 || idNumber.length() > 18) {
            showError(ResUtils.getString("mpg_error_no_too_short"));
            return;
        }
        showLoading();
        //实名认证提交按钮点击
        IntermodalEvents.reportRealNameAuthentication(this.extras);
        RealNameManager.getInstance().realNameAuth(idNumber, name, new RealNameAuthenticationCallback() {
            @Override
            public void realNameAuthenticationResult(RealNameResult realNameResult) {
                // The result is reported before loading is hidden and the view is told. The view
                // may be detached by then, hence the null check.
                RealNamePresenterImpl.this.handleResult(realNameResult, from);
                RealNamePresenterImpl.this.hideLoading();
                if (RealNamePresenterImpl.this.view != null) {
                    RealNamePresenterImpl.this.view.onResult(realNameResult);
                }
            }
        });
    }

    public void setExtras(Map<String, Object> map) {
        this.extras = map;
    }

    //上报实名认证的结果
    private void handleResult(RealNameResult realNameResult, int from) {
        // Maps the numeric source to its description so both outcome events carry it.
        String desc = RealNameAuthFrom.getRightEnumType(from).getDesc();
        if (realNameResult.isSuccess()) {
            //实名认证成功
            IntermodalEvents.reportRealNameAuthenticationSuccess(desc, this.extras);
        } else {
            //实名认证失败
            IntermodalEvents.reportRealNameAuthenticationFail(realNameResult.getReturnMsg(), desc, this.extras);
        }
    }
}
