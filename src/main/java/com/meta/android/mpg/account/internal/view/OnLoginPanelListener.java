package com.meta.android.mpg.account.internal.view;

/**
 * Told by an input view of the login panel whether its input is now complete enough to log in.
 */
public interface OnLoginPanelListener {
    /**
     * canLogin is the new state of the input.
     */
    void onInputValidChanged(boolean canLogin);
}
