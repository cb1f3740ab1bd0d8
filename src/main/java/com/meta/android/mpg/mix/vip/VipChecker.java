package com.meta.android.mpg.mix.vip;

import com.meta.android.mpg.mix.bean.InitConfig;
import com.meta.android.mpg.mix.core.SdkCore;

/**
 * Whether the game has SVIP at all.
 */
public class VipChecker {

    public static boolean isVip() {
        InitConfig config = SdkCore.getInstance().getInitConfig();
        // false before init, when there is no config yet.
        return config != null && config.isSvipEnabled();
    }
}
