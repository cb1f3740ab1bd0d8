/*
 * A plain, non-fragment dialog that shows a message in the SDK's progress layout at a fixed 100 ×
 * 100 dp size, themed with the same dialog style as the fragments.
 */
package com.meta.android.mpg.mix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.util2.DisplayUtils;

public class ProgressDialog extends Dialog {
    private TextView messageView;
    private String message;

    public ProgressDialog(Context context, String message) {
        super(context, ResUtils.getStyleRes(context, "MpgSDKDialogFragmentStyle"));
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(getContext()).inflate(ResUtils.getLayoutRes("mpg_common_progress_dialog"), null);
        setContentView(rootView);
        messageView = rootView.findViewById(ResUtils.getViewId("tv_message"));
        // The message is applied only if the layout has a tv_message view. It is set once, as
        // there is no setter to change it later.
        if (messageView != null) {
            messageView.setText(message);
        }
        if (getWindow() != null) {
            // The size is fixed at 100 dp each way, overriding the layout's own size.
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = DisplayUtils.dpToPx(getContext(), 100.0f);
            layoutParams.height = DisplayUtils.dpToPx(getContext(), 100.0f);
            getWindow().setAttributes(layoutParams);
        }
    }
}
