/*
 * Two persistent flags stored through SpUtils under the application context: whether the
 * float-ball guide has been shown, and whether the unread red dot should show.
 */
package com.meta.android.mpg.mix.floatball;

import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.SpUtils;

public class GuidePrefs {
    public static boolean isGuideShown() {
        // Reads false until markGuideShown stores true. Nothing here sets it back to false.
        return SpUtils.getBoolean(AppContext.getContext(), "key_has_show_float_ball_guide", false);
    }

    public static void markGuideShown() {
        SpUtils.putBoolean(AppContext.getContext(), "key_has_show_float_ball_guide", true);
    }

    public static boolean isNeedReadDot(){
        // Defaults to true, so the dot shows until setNeedReadDot(false) is stored.
        return SpUtils.getBoolean(AppContext.getContext(),"key_need_read_dot", true);
    }

    /**是否需要显示新消息的小红点*/
    public static void setNeedReadDot(boolean isNeed){
        SpUtils.putBoolean(AppContext.getContext(),"key_need_read_dot", isNeed);
    }
}
