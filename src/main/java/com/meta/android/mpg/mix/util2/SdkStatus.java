package com.meta.android.mpg.mix.util2;

import com.meta.android.mpg.mix.init.SdkInitFacade;

public class SdkStatus {

    /**
     * True once the SDK's init has finished.
     */
    public static boolean isReady() {
        // Asks the initializer on every call; nothing is cached here.
        return SdkInitFacade.getInitializer().isInitialized();
    }
}
