/*
 * Empty contract that places LoginPresenter in the shared MVP contract hierarchy.
 */
package com.meta.android.mpg.mix.login;

import com.meta.android.mpg.foundation.mvp.MvpContract;

public interface LoginPresenterContract extends MvpContract {
}
