package com.meta.android.mpg.foundation.mvp;

/**
 * Marker for the presenter side of a screen; each screen's contract extends it.
 */
public interface MvpContract {
}
