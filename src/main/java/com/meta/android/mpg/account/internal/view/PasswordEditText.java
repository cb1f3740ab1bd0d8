/*
 * Password field with an icon at its right end that toggles masking. A touch whose x falls within
 * the icon's width from the right edge flips passwordVisible. It then switches the input type
 * between password and visible-password and swaps the icon. The flag is saved in PwdSavedState, so
 * a state restore reapplies both the input type and the matching icon.
 */
package com.meta.android.mpg.account.internal.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.util2.DisplayUtils;
import com.meta.android.mpg.mix.util2.Logger;

/**
 * <b>功 能：</b>密码输入框 <br/>
 */
public class PasswordEditText extends EditText {

    /**
     * Resource ids are looked up by name once per instance. hideIconRes is drawn while the text is
     * masked and showIconRes while it is visible.
     */
    private final int hideIconRes = ResUtils.getDrawableId("mpg_icon_pwd_hide");
    private final int showIconRes = ResUtils.getDrawableId("mpg_icon_pwd_show");

    private boolean passwordVisible = false;

    private Drawable iconDrawable;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void applyPasswordVisibility(boolean visible) {
        setInputType(visible
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Setting the input type moves the cursor, so it is put back at the end of the text.
        setSelection(getText().length());
    }

    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        applyPasswordVisibility(passwordVisible);
        updateToggleIcon(true);
    }

    /**
     * With true, the icon is reloaded for the current passwordVisible and cached in iconDrawable
     * for hit-testing in onTouchEvent. With false, only the cache is cleared, which makes
     * onTouchEvent pass every touch straight to EditText.
     */
    private void updateToggleIcon(boolean visible) {
        if (visible) {
            Drawable drawable = ContextCompat.getDrawable(getContext(),
                    passwordVisible ? showIconRes : hideIconRes);
            setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            iconDrawable = drawable;
        } else {
            iconDrawable = null;
        }
    }

    public void initView() {
        setCompoundDrawablePadding(DisplayUtils.dp2px(getContext(), 2.0F));
        setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Starts masked with the hide icon, since passwordVisible begins false.
        updateToggleIcon(true);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state produced by onSaveInstanceState here; the superclass gets
        // back the state it originally wrapped.
        PwdSavedState savedState = (PwdSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        passwordVisible = savedState.isPasswordVisible();
        applyPasswordVisibility(passwordVisible);
        // passwordVisible is restored before this call because updateToggleIcon picks the icon
        // from that field.
        updateToggleIcon(true);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new PwdSavedState(superState, passwordVisible);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (iconDrawable == null) {
            return super.onTouchEvent(event);
        }
        Rect bounds = iconDrawable.getBounds();
        int x = (int) event.getX();
        // The hit area is the rightmost strip as wide as the icon bounds, with padding ignored.
        // For example, a view 600 px wide with a 48 px icon toggles for x >= 552.
        int xLeft = getWidth() - bounds.width();
        Logger.i("x:" + x + ">>" + "leftIcon:" + xLeft);
        if (x >= xLeft) {
            togglePasswordVisibility();
            // The event is rewritten to a cancel before returning false. Returning false for the
            // down event means the rest of that gesture is not delivered to this view, so a tap
            // toggles once.
            event.setAction(MotionEvent.ACTION_CANCEL);
            return false;
        }
        return super.onTouchEvent(event);
    }

    protected static class PwdSavedState extends BaseSavedState {

        private final boolean passwordVisible;

        private PwdSavedState(Parcel in) {
            super(in);
            // Reads the flag as one byte, in the same position writeToParcel writes it after the
            // superclass state.
            passwordVisible = in.readByte() != 0;
        }

        private PwdSavedState(Parcelable superState, boolean isVisible) {
            super(superState);
            this.passwordVisible = isVisible;
        }

        public boolean isPasswordVisible() {
            return passwordVisible;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Booleans are stored as a byte: 1 means visible and 0 means masked.
            dest.writeByte((byte) (passwordVisible ? 1 : 0));
        }

        /**
         * Parcelable requires this static CREATOR to rebuild the state from a parcel.
         */
        public static final Creator<PwdSavedState> CREATOR =
                new Creator<PwdSavedState>() {
                    @Override
                    public PwdSavedState createFromParcel(Parcel source) {
                        return new PwdSavedState(source);
                    }

                    @Override
                    public PwdSavedState[] newArray(int size) {
                        return new PwdSavedState[size];
                    }
                };
    }
}
