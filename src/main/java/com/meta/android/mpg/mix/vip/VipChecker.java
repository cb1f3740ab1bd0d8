package com.meta.android.mpg.mix.vip;

import com.meta.android.mpg.mix.bean.InitConfig;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.model.UserInfo;
import com.meta.android.mpg.mix.session.SessionManager;

/**
 * SVIP checks: whether the game has SVIP at all, and whether the user is an SVIP member (a fact of
 * the user's info, apart from the age check).
 */
public class VipChecker {

    public static boolean isVip() {
        InitConfig config = SdkCore.getInstance().getInitConfig();
        return config != null && config.isSvipEnabled();
    }

    public static boolean isSvipMember() {
        UserInfo userInfo = SessionManager.getInstance().getRealNameInfo();
        return userInfo != null && userInfo.isVip;
    }
}
