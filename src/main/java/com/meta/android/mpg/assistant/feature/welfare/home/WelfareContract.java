/*
 * Operations that WelfareFragment asks of its presenter: reloading, joining an activity with or
 * without a captcha token, and reading the groups.
 */
package com.meta.android.mpg.assistant.feature.welfare.home;

import com.meta.android.mpg.foundation.mvp.MvpContract;
import com.meta.android.mpg.mix.welfare.WelfareGroup;

import java.util.List;

public interface WelfareContract extends MvpContract {

    void reloadData();

    void joinWelfareWithCaptcha(String activityId, String captchaToken, boolean isCouponType);

    void joinWelfare(String activityId, boolean isCouponType);

    List<WelfareGroup> getWelfareList();

}
