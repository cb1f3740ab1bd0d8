/*
 * Base for the SDK's dialog fragments. Subclasses supply the layout, page name and two hooks, and
 * override small getters to tune gravity, dim, animation, size, cancel behaviour and system-bar
 * hiding. onCreate applies the no-title style. onViewCreated applies the window attributes and key
 * handling, then calls onViewReady and, once per instance, onFirstCreated. onResume sets the
 * window size. onPause and onResume report page exit and entry to PageTimeTracker under
 * getPageName. show removes any fragment under the same tag, then tries a state-loss-tolerant show
 * with two fallbacks.
 */
package com.meta.android.mpg.mix.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.analytics2.PageTimeTracker;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DisplayUtils;

/**
 * a base dialog fragment class
 */
public abstract class BaseDialogFragment
  extends DialogFragment {

  /**
   * Set on the first onViewCreated and never reset, so onFirstCreated runs once per instance even
   * when the view is rebuilt, while onViewReady runs every time.
   */
  protected  boolean firstCreated = false;
  private OnDismissListener dismissListener;

  protected abstract void onViewReady();

  protected abstract String getPageName();

  // 是否隐藏Android顶部与底部按钮
  protected boolean shouldHideSystemUi() {
    return true;
  }

  protected int getWidth() {
    return ViewGroup.LayoutParams.MATCH_PARENT;
  }

  /**
   * Converts the dp width to px and caps it at 80% of the screen width: on a 1000 px screen at
   * density 3, 300 dp is 900 px and is capped to 800.
   */
  protected int clampWidth(int width) {
    final int max = (int) (DisplayUtils.getScreenWidth(AppContext.get()) * 0.8);
    width = DisplayUtils.dpToPx(getActivity(), width);
    return max > width ? width : max;
  }

  protected int dpToPx(int dp) {
    return DisplayUtils.dpToPx(getActivity(), dp);
  }

  protected int getMargin() {
    return 0;
  }

  protected float getWidthRatio() {
    return 0;
  }


  protected int getLayoutHeight() {
    return ViewGroup.LayoutParams.WRAP_CONTENT;
  }

  public abstract int getLayoutId();

  protected boolean isDimDisabled() {
    return false;
  }

  protected float getDimAmount() {
    return 0.7f;
  }

  protected int getAnimationStyle() {
    return 0;
  }

  protected int getGravity() {
    return Gravity.CENTER;
  }

  protected boolean isCancelableOnTouch() {
    return true;
  }

  protected boolean isCanceledOnTouchOutside() {
    return true;
  }

  protected int getThemeStyle() {
    return ResUtils.getStyleRes(getActivity(), "MpgSDKDialogFragmentStyle");
  }

  protected boolean isBackKeyBlocked() {
    return false;
  }

  protected abstract void onFirstCreated();

  public void setDismissListener(OnDismissListener listener) {
    dismissListener = listener;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, getThemeStyle());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(getLayoutId(), null);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    if (dismissListener != null) {
      dismissListener.onDismissed();
    }
  }


  /**
   * Every dismiss goes through dismissAllowingStateLoss, so dismissing after the state is saved
   * does not throw.
   */
  @Override
  public void dismiss() {
    dismissAllowingStateLoss();
  }

  @Override
  public void onPause() {
    super.onPause();
    PageTimeTracker.getInstance().markPageExit(getPageName());

  }

  @Override
  public void onResume() {
    super.onResume();
    PageTimeTracker.getInstance().markPageEnter(getPageName());
    // The size is applied on each resume, so the width is recomputed, for example after the screen
    // width changes.
    getDialog().getWindow().setLayout(computeWidth(), getLayoutHeight());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    final Dialog dialog = getDialog();
    final Window window = dialog.getWindow();
    final WindowManager.LayoutParams layoutParams = window.getAttributes();
    layoutParams.gravity = getGravity();
    layoutParams.dimAmount = isDimDisabled() ? 0.0f : getDimAmount();
    layoutParams.windowAnimations = getAnimationStyle();
    window.setAttributes(layoutParams);

    boolean canceledOnTouchOutside = isCanceledOnTouchOutside();

    if (isCancelableOnTouch()) {
      dialog.setCancelable(true);
    }
    dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    // Returning true consumes the first back press, which keeps the dialog open when back is
    // blocked or the dialog is not cancelable; repeats and other keys pass through.
    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK
          && event.getRepeatCount() == 0
          && (isBackKeyBlocked() || !isCancelableOnTouch());
      }
    });

    if (shouldHideSystemUi()) {
      int uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_IMMERSIVE;
      window.getDecorView().setSystemUiVisibility(uiOption);
    }

    onViewReady();
    if (!firstCreated) {
      firstCreated = true;
      onFirstCreated();
    }
  }


  /**
   * A positive width ratio overrides getWidth. A positive margin is then taken off both sides of a
   * fixed or MATCH_PARENT width, while WRAP_CONTENT is left alone. With margin 16 on a 1080 px
   * screen, MATCH_PARENT gives 1080 − 32 = 1048, and ratio 0.5 gives 540 − 32 = 508.
   */
  private int computeWidth() {
    final int marginLR = getMargin();
    final float widthRatio = getWidthRatio();
    int width = getWidth();

    if (widthRatio > 0) {
      width = (int) (widthRatio * DisplayUtils.getScreenWidth(getActivity()));
    }

    if (marginLR > 0 && (width > 0 || width == ViewGroup.LayoutParams.MATCH_PARENT)) {
      if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
        width = DisplayUtils.getScreenWidth(getActivity());
      }
      width -= marginLR * 2;
    }

    return width;
  }


  private void addFragment(FragmentManager fragmentManager, String tag) {
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.add(this, tag);
    transaction.commitAllowingStateLoss();
  }

  /**
   * Any fragment under the same tag is removed in its own committed transaction, so a second show
   * with one tag replaces the first rather than stacking on it.
   */
  @Override
  public void show(FragmentManager fragmentManager, String tag) {
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    Fragment fragment = fragmentManager.findFragmentByTag(tag);
    if (fragment != null) {
      transaction.remove(fragment);
    }
    transaction.commitAllowingStateLoss();
    showSafely(fragmentManager, tag);
  }

  /**
   * 用于 dialogfragment 中解决出现 java.lang.IllegalStateException 错误
   */
  private void showSafely(FragmentManager fragmentManager, String tag) {
    // showAllowingStateLoss is looked up by reflection. If the lookup or the call throws, the
    // normal show is used on API 26+ while the state is unsaved (isStateSaved exists only from API
    // 26). Otherwise the fragment is added with a state-loss-tolerant commit.
    try {
      BaseDialogFragment.class.getMethod("showAllowingStateLoss", FragmentManager.class, String.class)
        .invoke(this, fragmentManager, tag);
    } catch (Exception e) {
      e.printStackTrace();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isStateSaved()) {
        super.show(fragmentManager, tag);
      } else {
        addFragment(fragmentManager, tag);
      }
    }
  }

  public interface OnDismissListener {
    void onDismissed();
  }
}
