package com.meta.android.mpg.mix.init;

import com.meta.android.mpg.initialize.internal.feature.update.UpdateListener;
import com.meta.android.mpg.mix.bean.InitConfig;

/**
 * Resumes the deferred init result once the user has answered the update dialog.
 */
class UpdateConfirmListener implements UpdateListener {
    final InitRequestCallback requestCallback;
    final InitConfig config;

    UpdateConfirmListener(InitRequestCallback requestCallback, InitConfig config) {
        this.requestCallback = requestCallback;
        this.config = config;
    }

    @Override
    public void onConfirm() {
        requestCallback.handleInitResult(config);
    }
}
