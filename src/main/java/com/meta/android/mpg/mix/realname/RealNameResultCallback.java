/*
 * MVP view callback that receives the outcome of a real-name check as a RealNameResult.
 */
package com.meta.android.mpg.mix.realname;

import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.foundation.mvp.MvpView;

public interface RealNameResultCallback extends MvpView {
    void onResult(RealNameResult realNameResult);
}
