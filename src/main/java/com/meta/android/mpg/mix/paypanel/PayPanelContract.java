/*
 * Empty pay panel contract that only extends MvpContract.
 */
package com.meta.android.mpg.mix.paypanel;

import com.meta.android.mpg.foundation.mvp.MvpContract;

public interface PayPanelContract extends MvpContract {
}
