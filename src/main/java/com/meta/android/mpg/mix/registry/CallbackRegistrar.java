package com.meta.android.mpg.mix.registry;

public interface CallbackRegistrar {
    public void register(Callback callback);
}
