/*
 * Declares a single hook for registering a Callback object.
 */
package com.meta.android.mpg.mix.registry;

import com.meta.android.mpg.mix.bean.Callback;

public interface CallbackRegistrar {
    public void register(Callback callback);
}
