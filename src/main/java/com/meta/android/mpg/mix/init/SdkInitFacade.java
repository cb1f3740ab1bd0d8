/*
 * Hands callers the single InitManager behind the SdkInitializer interface.
 */
package com.meta.android.mpg.mix.init;

public class SdkInitFacade {
    public static SdkInitializer getInitializer() {
        return InitManager.getInstance();
    }
}
