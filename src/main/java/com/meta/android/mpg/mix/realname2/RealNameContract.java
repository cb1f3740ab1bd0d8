/*
 * Empty contract the real-name presenter implements; adds nothing to MvpContract.
 */
package com.meta.android.mpg.mix.realname2;

import com.meta.android.mpg.foundation.mvp.MvpContract;

public interface RealNameContract extends MvpContract {

}
