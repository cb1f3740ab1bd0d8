/*
 * Presenter contract that loads welfare data and VIP status for the super-VIP home page.
 */
package com.meta.android.mpg.mix.svip;

import com.meta.android.mpg.foundation.mvp.MvpContract;

public interface SVipHomePresenter extends MvpContract {
    void requestData();

    void requestVipStatus();
}
