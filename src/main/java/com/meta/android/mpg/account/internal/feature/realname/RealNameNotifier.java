/*
 * Reports a finished real-name check to the host in two ways. One method sends a broadcast with no
 * extras through the app context. The other dispatches event 1003 in-process, with the user id and
 * age in a Bundle.
 */
package com.meta.android.mpg.account.internal.feature.realname;

import android.content.Intent;
import android.os.Bundle;

import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.D4.EventDispatcher;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.Logger;

/**
 * 通知宿主实名结果
 * 自定义广播：{packageName}_META_REAL_NAME_UPDATE
 */
public final class RealNameNotifier {

    /**
     * 通知宿主实名结果
     */
    public static void sendRealNameUpdateBroadcast() {
        Logger.d("notify real name");
        String realNameUpdate = SdkCore.getInstance().getPackageName() + "_META_REAL_NAME_UPDATE";
        // With no app context set, the broadcast is silently skipped. The intent carries no
        // extras, so a receiver learns only that a result arrived, not whose or what age.
        if (AppContext.getContext() != null) {
            AppContext.getContext().sendBroadcast(new Intent(realNameUpdate));
        }
    }

    /**
     * @param uid 实名用户userId
     * @param age 实名成功级别年龄
     */
    public static void dispatchRealNameEvent(String uid, int age) {
        Bundle extra = new Bundle();
        extra.putString("uid", uid);
        extra.putInt("age", age);
        // The Bundle keys uid and age are the same names RealNameReceiver reads from its incoming
        // broadcast.
        EventDispatcher.getInstance().dispatch(
                1003, extra);
    }
}
