package com.meta.android.mpg.mix.util2;

import android.app.Activity;

public class HostBridge {

    /**
     * Host mode: closes the game's screens, then leaves to the host (see {@link HostExitUtils}).
     */
    public static void exitGame(Activity activity, String gameId) {
        Logger.log("exitGame", gameId);
        // A null activity still leaves to the host.
        if (activity != null) {
            // Closes this task's activities of the same affinity before control goes to the host.
            activity.finishAffinity();
        }
        HostExitUtils.exit();
    }
}
