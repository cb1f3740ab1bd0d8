package com.meta.android.mpg.mix.svip;

import com.meta.android.mpg.foundation.mvp.MvpView;
import com.meta.android.mpg.mix.welfare.WelfareGroup;

import java.util.List;

/**
 * View side of the SVIP home page.
 */
public interface SVipHomeView extends MvpView {
    /**
     * groups may be null when the server sends no data.
     */
    void showWelfares(List<WelfareGroup> groups);

    /** Called once the user's member state has been asked for; false when that failed. */
    void onVipUpdated(boolean isSuccess);
}
