package com.meta.android.mpg.initialize.internal.feature.update;

/**
 * Told when the player has answered the update dialog and the game may go on.
 */
public interface UpdateListener {
    void onConfirm();
}
