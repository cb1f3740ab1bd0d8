/*
 * Callback pair that LifecycleDispatcher invokes on pause and on destroy.
 */
package com.meta.android.mpg.mix.lifecycle;

/**
 * 描述：Activity 生命周期监听
 */
public interface LifecycleListener {
    void onPause();
    void onDestroy();
}
