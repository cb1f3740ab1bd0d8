/*
 * Contract for starting SDK initialization and asking whether it has been marked initialized.
 */
package com.meta.android.mpg.mix.init;

import android.content.Context;

import com.meta.android.mpg.initialize.InitCallback;

public interface SdkInitializer {

    void init(Context context, String appId, InitCallback callback);

    boolean isInitialized();
}
