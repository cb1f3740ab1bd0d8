/*
 * Marker interface that ties the bind-phone presenter into the MVP base types; it adds no members
 * of its own.
 */
package com.meta.android.mpg.mix.bindphone;

import com.meta.android.mpg.foundation.mvp.MvpContract;

public interface BindPhoneContract extends MvpContract {
}
