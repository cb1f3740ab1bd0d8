/*
 * A configurable confirm dialog built through Builder. Builder.show copies the builder's settings
 * into a new fragment and shows it under the fixed tag "CommonDialogFragment", so any dialog
 * already under that tag is removed first. onViewReady fills the layout, hiding the icon, title,
 * message and each button when unset or turned off, and wires each button to dismiss and then call
 * Callback. The settings are plain fields that the base class's getters read while the dialog is
 * built. Changing them after the view is created does not update views already filled.
 */
package com.meta.android.mpg.mix.dialog;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.click.ClickThrottle;
import com.meta.android.mpg.mix.util2.DisplayUtils;

public class CommonDialogFragment extends BaseDialogFragment {
    private boolean canceledOnTouchOutside;
    private boolean cancelableOnTouch;
    private boolean negativeVisible;
    /**
     * Only a positive resource id shows the icon; 0 hides it.
     */
    private int iconRes;
    private int dialogWidth;
    private boolean positiveVisible;
    private float dimAmount;
    private String title;
    private CharSequence message;
    private String positiveText;
    private String negativeText;
    private Callback callback;
    private boolean fullscreen;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across a configuration change, so its settings and callback stay with it.
        setRetainInstance(true);
        // The width is 80% of the screen, capped at 276 dp: on a 1080 px screen at density 3, 864
        // px exceeds 828 px, so the width is 828.
        dialogWidth = (int) (DisplayUtils.getScreenWidth(getActivity()) * 0.8);
        if (dialogWidth > DisplayUtils.dpToPx(getActivity(), 276.0f)) {
            dialogWidth = DisplayUtils.dpToPx(getActivity(), 276.0f);
        }
    }

    @Override
    public void onDestroyView() {
        // The retained fragment shows a new dialog after the change; the old one going away must
        // not dismiss the fragment.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutRes("mpg_common_dialog_fragment");
    }

    @Override
    protected String getPageName() {
        return "CommonDialogFragment";
    }

    /**
     * Views are found by resource name through ResUtils, so the layout must define these ids. Each
     * optional view is shown only when it has content.
     */
    @Override
    protected void onViewReady() {
        View rootView = getView();
        ImageView iconView = rootView.findViewById(ResUtils.getViewId("iv_dlg_icon"));
        TextView titleView = rootView.findViewById(ResUtils.getViewId("tv_dlg_title"));
        TextView messageView = rootView.findViewById(ResUtils.getViewId("tv_dlg_message"));
        View splitLine = rootView.findViewById(ResUtils.getViewId("view_split_line"));
        TextView negativeBtn = rootView.findViewById(ResUtils.getViewId("btn_dlg_negative"));
        TextView positiveBtn = rootView.findViewById(ResUtils.getViewId("btn_dlg_positive"));

        if (iconRes > 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconRes);
        } else {
            iconView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        if (negativeVisible) {
            negativeBtn.setVisibility(View.VISIBLE);
            // An empty or null label falls back to the built-in Chinese cancel text; the positive
            // button does the same with its confirm text.
            negativeBtn.setText(TextUtils.isEmpty(negativeText) ? "取消" : negativeText);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses before the callback, so onDismissed fires whether or not
                    // ClickThrottle passes.
                    dismiss();
                    // ClickThrottle can drop rapid repeat clicks; the dialog still closes, but
                    // onNegative is skipped.
                    if (ClickThrottle.isValidClick() && callback != null) {
                        callback.onNegative();
                    }
                }
            });
        } else {
            negativeBtn.setVisibility(View.GONE);
        }
        if (positiveVisible) {
            positiveBtn.setVisibility(View.VISIBLE);
            positiveBtn.setText(TextUtils.isEmpty(positiveText) ? "确定" : positiveText);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same order as the negative button: dismiss first, then the throttled
                    // onPositive.
                    dismiss();
                    if (ClickThrottle.isValidClick() && callback != null) {
                        callback.onPositive();
                    }
                }
            });
        } else {
            positiveBtn.setVisibility(View.GONE);
        }
        // The divider between the buttons appears only when both buttons are visible.
        splitLine.setVisibility(positiveVisible && negativeVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onFirstCreated() {

    }

    @Override
    protected float getDimAmount() {
        return dimAmount;
    }

    /**
     * Builder dialogs hide the system bars unless setFullscreen(false) was called; a fragment set
     * up without Builder defaults to false.
     */
    @Override
    protected boolean shouldHideSystemUi() {
        return fullscreen;
    }

    @Override
    protected int getWidth() {
        return dialogWidth;
    }

    /**
     * Feeds the base class: true makes the dialog cancelable, and false makes the back key get
     * consumed.
     */
    @Override
    public boolean isCancelableOnTouch() {
        return cancelableOnTouch;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    /**
     * Runs after the base class's dismiss listener, so a listener set with setDismissListener
     * hears the dismiss before Callback.onDismissed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDismissed();
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * Takes a CharSequence, so styled text keeps its spans in the message view.
     */
    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setPositiveVisible(boolean visible) {
        this.positiveVisible = visible;
    }

    public void setPositiveText(String text) {
        this.positiveText = text;
    }

    public void setNegativeVisible(boolean visible) {
        this.negativeVisible = visible;
    }

    public void setNegativeText(String text) {
        this.negativeText = text;
    }

    public void setCancelableOnTouch(boolean cancelable) {
        this.cancelableOnTouch = cancelable;
    }

    public void setCanceledOnTouchOutside(boolean canceledOutside) {
        this.canceledOnTouchOutside = canceledOutside;
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    /**
     * The callback may be null; every call site checks it before use.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setUnusedFlag(boolean unusedFlag) {

    }

    /**
     * onDismissed also follows each button press, because both buttons dismiss the dialog.
     */
    public interface Callback {

        void onPositive();

        void onNegative();

        void onDismissed();
    }

    /**
     * Defaults: both buttons visible with default labels, cancelable, canceled on outside touch,
     * fullscreen, no dim and no icon.
     */
    public static class Builder {
        private boolean unusedFlag = true;
        private boolean canceledOnTouchOutside = true;
        private boolean cancelableOnTouch = true;
        private boolean negativeVisible = true;
        private boolean positiveVisible = true;
        private String title;
        private CharSequence message;
        private int iconRes;
        private Callback callback;
        /**
         * Stays 0 unless setDimEnabled is called, so Builder dialogs are undimmed by default,
         * unlike the base class's 0.7.
         */
        private float dimAmount;
        private String positiveText;
        private String negativeText;
        private boolean fullscreen = true;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setIconRes(int res) {
            this.iconRes = res;
            return this;
        }

        /**
         * The text may be null; a visible button then shows its default label.
         */
        public Builder setPositiveButton(String text, boolean visible) {
            this.positiveVisible = visible;
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeButton(String text, boolean visible) {
            this.negativeVisible = visible;
            this.negativeText = text;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Maps to cancelableOnTouch, which governs the back key and cancelability rather than
         * outside touches; setCanceledOnTouchOutside handles those.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelableOnTouch = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancelableOutside) {
            this.canceledOnTouchOutside = cancelableOutside;
            return this;
        }

        public Builder setUnusedFlag(boolean unusedFlag) {
            this.unusedFlag = unusedFlag;
            return this;
        }

        /**
         * Off means no dimming behind the dialog; on uses the base dialog's 0.7.
         */
        public Builder setDimEnabled(boolean enabled) {
            this.dimAmount = enabled ? 0.7f : 0f;
            return this;
        }

        /**
         * On by default: the system bars stay hidden while the dialog shows.
         */
        public Builder setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
            return this;
        }

        /**
         * Each call builds a new fragment. fullscreen is written to the field directly because the
         * fragment has no setter for it.
         */
        public void show(FragmentManager fragmentManager) {
            CommonDialogFragment dialogFragment = new CommonDialogFragment();
            dialogFragment.setTitle(title);
            dialogFragment.setMessage(message);
            dialogFragment.setIconRes(iconRes);
            dialogFragment.setUnusedFlag(unusedFlag);
            dialogFragment.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialogFragment.setDimAmount(dimAmount);
            dialogFragment.setCallback(callback);
            dialogFragment.setPositiveText(positiveText);
            dialogFragment.setPositiveVisible(positiveVisible);
            dialogFragment.setNegativeText(negativeText);
            dialogFragment.setNegativeVisible(negativeVisible);
            dialogFragment.setCancelableOnTouch(cancelableOnTouch);
            dialogFragment.fullscreen = fullscreen;
            dialogFragment.show(fragmentManager, "CommonDialogFragment");
        }
    }
}
