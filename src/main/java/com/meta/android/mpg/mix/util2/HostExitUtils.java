package com.meta.android.mpg.mix.util2;

import com.meta.android.mpg.mix.host.HostAppProvider;

public class HostExitUtils {

    /**
     * Host mode: asks the host app to return to its home page; when the host can't be reached the
     * process ends.
     */
    public static void exit() {
        // Only a false answer ends the process.
        if (!HostAppProvider.get().goHome()) {
            ProcessUtils.exitApp();
        }
    }
}
