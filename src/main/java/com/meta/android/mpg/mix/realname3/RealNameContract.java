/*
 * Marker interface that ties the real-name presenter to the MVP base contract and declares no
 * methods.
 */
package com.meta.android.mpg.mix.realname3;

import com.meta.android.mpg.foundation.mvp.MvpContract;

public interface RealNameContract extends MvpContract {

}
