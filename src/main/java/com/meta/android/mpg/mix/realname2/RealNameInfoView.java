/*
 * View side of the real-name page: receives the name and card number.
 */
package com.meta.android.mpg.mix.realname2;

import com.meta.android.mpg.foundation.mvp.MvpView;

public interface RealNameInfoView extends MvpView {

    void showRealNameInfo(String realName, String realCardNo);

}
