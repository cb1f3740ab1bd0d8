/*
 * Marker contract for the real-name MVP pair; it adds no members.
 */
package com.meta.android.mpg.mix.realname;

import com.meta.android.mpg.foundation.mvp.MvpContract;

public interface RealNameContract extends MvpContract {
}
