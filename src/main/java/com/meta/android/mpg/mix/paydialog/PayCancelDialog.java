/*
 * A confirmation dialog for abandoning a payment: showDialog builds an instance, stores the
 * listener and an optional height, then shows it under a fixed tag. onCreate records the
 * activity's orientation once, and getWidth, getGravity and onViewReady read that flag. Landscape
 * gives a 396dp centered card with all corners rounded, portrait a full-width bottom sheet with
 * only the top corners rounded. In onViewReady the cancel image calls onConfirmCancel and then
 * dismisses, while the keep text only dismisses.
 */
package com.meta.android.mpg.mix.paydialog;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.dialog.BaseDialogFragment;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DisplayUtils;

public class PayCancelDialog extends BaseDialogFragment {

    public interface KeepPayListener {
        void onConfirmCancel();
    }

    /**
     * A static final field, so it is converted from 310dp to pixels once, with the application
     * context, when the class is initialised.
     */
    public static final int DEFAULT_HEIGHT = DisplayUtils.dpToPx(AppContext.getContext(), 310f);

    private KeepPayListener cancelListener;

    /**
     * showDialog overwrites this only with a positive value, so showDialog(fm, 0, l) or a negative
     * height keeps DEFAULT_HEIGHT.
     */
    public int dialogHeight = DEFAULT_HEIGHT;

    private boolean landscape;

    /**
     * The listener may be null, and the tag passed to show matches getPageName.
     */
    public static void showDialog(FragmentManager fragmentManager, int dialogHeight, KeepPayListener listener){
        PayCancelDialog cancelDialog = new PayCancelDialog();
        cancelDialog.cancelListener = listener;
        if(dialogHeight >0 ){
            cancelDialog.dialogHeight = dialogHeight;
        }
        cancelDialog.show(fragmentManager, "PayCancelDialog");
    }

    @Override
    protected void onViewReady() {
        // The drawable is looked up by name at runtime, so it must match the corner shape for the
        // orientation chosen in onCreate.
        getView().setBackgroundResource(ResUtils.getDrawableId(landscape ? "mpg_shape_white_corner_16" :
                "mpg_shape_white_top_corner_16"));
        ImageView tvCancel = (ImageView) ResUtils.findViewByName(getView(), "tv_cancel_button");
        TextView tvKeep = (TextView) ResUtils.findViewByName(getView(), "tv_keep_pay");

        // Keeping the payment only closes the dialog, and cancelListener is not called on this
        // path.
        ClickListener keepPayClick = new ClickListener() {
            @Override
            public void onViewClick(View v) {
                dismiss();
            }
        };
        // the cancel button notifies the listener before closing
        tvCancel.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // the listener may be null
                if (cancelListener != null) {
                    cancelListener.onConfirmCancel();
                }
                dismiss();
            }
        });
        tvKeep.setOnClickListener(keepPayClick);
    }

    @Override
    protected int getLayoutHeight() {
        return dialogHeight;
    }

    @Override
    protected void onFirstCreated() {

    }

    @Override
    protected int getGravity() {
        return landscape ? Gravity.CENTER : Gravity.BOTTOM;
    }

    @Override
    protected String getPageName() {
        return "PayCancelDialog";
    }

    @Override
    protected int getWidth() {
        return landscape ? DisplayUtils.dpToPx(getActivity(), 396f) : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId("mpg_pay_cancel_confirm_dialog");
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // landscape is false until this runs, and it is not re-read afterwards, so the layout
        // keeps the orientation the activity had at creation.
        landscape = DisplayUtils.isLandscape(getActivity());
    }
}
