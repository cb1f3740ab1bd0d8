/*
 * Reports SDK init: success, or failure with a code and message.
 */
package com.meta.android.mpg.initialize;

/**
 * Result of {@link com.meta.android.mpg.common.MetaApi#initMetaSdk}.
 */
public interface InitCallback {
    void onInitializeSuccess();

    void onInitializeFail(int code, String msg);
}
