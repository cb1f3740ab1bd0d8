package com.meta.android.mpg.common.callback;

/**
 * Called when the player confirms leaving the game.
 */
public interface OnExitCallback {
    /**
     * Only a confirmed exit is reported; there is no call for a cancel.
     */
    void exitGame();
}
