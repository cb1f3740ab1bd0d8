/*
 * Presenter for the SVIP home page. requestData shows loading, fetches svip/v1/welfare/list and
 * hands the parsed groups to the view, or passes the failure message to showError.
 * requestVipStatus asks SessionManager to load the user info and tells the view only whether that
 * load succeeded. Both callbacks check that the view is still there before using it.
 */
package com.meta.android.mpg.mix.svip;

import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.bean.ResponseResult;
import com.meta.android.mpg.mix.model.UserInfo;
import com.meta.android.mpg.mix.net.HttpCallback;
import com.meta.android.mpg.mix.net.HttpClient;
import com.meta.android.mpg.mix.params.ApiPathBuilder;
import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.mix.welfare.WelfareGroup;

import java.util.List;

/**
 * Loads the SVIP welfare list from the server, and the user's member state through the user info.
 */
public class SVipHomePresenterImpl extends BasePresenter<SVipHomeView> implements SVipHomePresenter {

    public SVipHomePresenterImpl(SVipHomeView view) {
        super(view);
    }

    @Override
    public void requestData() {
        // Loading is shown before the request starts; neither shown callback calls anything after
        // it apart from showWelfares or showError.
        showLoading();
        HttpClient.getInstance().get(ApiPathBuilder.build("svip/v1/welfare/list"), null,
                new HttpCallback<ResponseResult<List<WelfareGroup>>>() {
                    @Override
                    public void onSuccess(ResponseResult<List<WelfareGroup>> result) {
                        // The view can be null by the time the reply arrives, so the result is
                        // dropped then.
                        if (view != null) {
                            view.showWelfares(result.data);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // Passes only the message on; the code is not used.
                        showError(message);
                    }
                });
    }

    @Override
    public void requestVipStatus() {
        // Any reading of the loaded UserInfo is left to SessionManager, since this callback only
        // signals the outcome.
        SessionManager.getInstance().loadUserInfo(new Callback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                if (view != null) {
                    // The loaded data is ignored here; true only says the load succeeded.
                    view.onVipUpdated(true);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (view != null) {
                    view.onVipUpdated(false);
                }
            }
        });
    }
}
