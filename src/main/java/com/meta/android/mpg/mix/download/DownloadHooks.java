package com.meta.android.mpg.mix.download;

/**
 * Called as each download run begins; nothing is hooked in.
 */
class DownloadHooks {

    /**
     * Does nothing; anything added here runs as every download run begins.
     */
    static void onStart() {
    }
}
