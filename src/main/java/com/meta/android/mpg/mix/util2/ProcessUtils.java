/*
 * Ends the app by killing its own process, so code after the call shouldn't be relied on.
 */
package com.meta.android.mpg.mix.util2;

import android.os.Process;

public class ProcessUtils {

    /**
     * Ends this app's process.
     */
    public static void exitApp() {
        Process.killProcess(Process.myPid());
    }
}
