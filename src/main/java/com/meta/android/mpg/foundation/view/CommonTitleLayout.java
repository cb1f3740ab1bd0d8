/*
 * Inflates a shared header layout into itself, with a back button, a title and a right-hand
 * button, and forwards clicks on the two buttons to an ActionCallback. The right button can also
 * act as a spinner: startRotation spins it until stopRotation cancels the animator. Callers set
 * the buttons' visibility, the right icon and the title after construction.
 */
package com.meta.android.mpg.foundation.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.click.ClickListener;

public class CommonTitleLayout extends RelativeLayout {
    private ImageView backButton;
    private ImageView closeButton;
    private TextView titleText;
    private ActionCallback actionCallback;
    private ObjectAnimator rotateAnimator;

    public CommonTitleLayout(Context context) {
        super(context);
        initView(context);
    }

    public CommonTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommonTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflating with this as root attaches the header as children of this layout and returns this
     * layout, so the lookups below search this layout's own children; views are resolved by
     * resource name through ResUtils.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(ResUtils.getLayoutId("mpg_include_common_header"), this);
        backButton = view.findViewById(ResUtils.getViewId("iv_back"));
        titleText = view.findViewById(ResUtils.getViewId("tv_title"));
        closeButton = view.findViewById(ResUtils.getViewId("iv_dialog_close"));
        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Clicks that arrive before setActionCallback are ignored.
                if (actionCallback != null) {
                    actionCallback.onBackClick();
                }
            }
        });
        closeButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (actionCallback != null) {
                    actionCallback.onCloseClick();
                }
            }
        });
    }

    /**
     * Any earlier animator is cancelled first so repeated calls never stack spins; if the button
     * is hidden, nothing new starts.
     */
    public void startRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        if (closeButton != null && closeButton.getVisibility() == View.VISIBLE) {
            // Pivot at the centre, e.g. a 48px button pivots at 24,24; before layout the width is
            // 0, so the pivot falls on the corner.
            closeButton.setPivotX(closeButton.getWidth() / 2);
            closeButton.setPivotY(closeButton.getHeight() / 2);
            rotateAnimator = ObjectAnimator.ofFloat(closeButton, "rotation", 0f, 360f);
            // One full turn every 400 ms, repeated until cancelled.
            rotateAnimator.setDuration(400).setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.start();
        }
    }

    public void stopRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            // Null marks that no spin is running.
            rotateAnimator = null;
        }
    }

    public void setActionCallback(ActionCallback callback) {
        this.actionCallback = callback;
    }

    public void setBackBtnVisible(boolean visible){
        backButton.setVisibility(visible?VISIBLE:GONE);
    }

    /**
     * Any positive id shows the button with that image; zero or negative hides it.
     */
    public void setRightBtn(int resId){
        if(resId>0){
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setImageResource(resId);
        }else {
            closeButton.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title){
        titleText.setText(title);
    }
    public interface ActionCallback {
        void onBackClick();
        void onCloseClick();
    }

}
