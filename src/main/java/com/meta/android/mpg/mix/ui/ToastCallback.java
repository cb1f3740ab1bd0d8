/*
 * Callback interface that hands a Toast to the implementer through onToast.
 */
package com.meta.android.mpg.mix.ui;

import android.widget.Toast;

public interface ToastCallback {
    void onToast(Toast toast);
}
