/*
 * Marker contract for the history login presenter; it adds nothing to MvpContract.
 */
package com.meta.android.mpg.mix.history;

import com.meta.android.mpg.foundation.mvp.MvpContract;

public interface HistoryLoginContract extends MvpContract {
}
