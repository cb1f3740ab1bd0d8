package com.meltevia.layagame.modulebase;

import android.app.Activity;

/**
 * Stand-in for the Laya game shell's platform-module base class (the shell is a host program that
 * can't be had here). Only the members that a platform module uses: the game's Activity, the JS
 * callback, and readMethod, which the shell calls for each JS request.
 */
public class PlatformBase {

    /** Passes a result from the module back to the game's JS. */
    public interface JsCallBack {
        void CallBackToJS(int type, int code, String data);
    }

    public Activity mactivity;
    public JsCallBack m_JsCAll;

    public void readMethod(int code, String data) {
    }
}
