/*
 * Shows a dialog in which the user picks one coupon for a payment, or chooses to use no coupon.
 * show() packs the inputs into the arguments bundle, onCreate reads them back, and initData hands
 * the list and the preselected id to the presenter. The presenter marks the selected coupon and
 * calls showCoupons, which fills the adapter. Selecting a new coupon, choosing no coupon on a
 * non-empty list, or quitting reports the result to the listener and closes the dialog. The
 * refresh button asks the presenter to fetch again and spins while loading.
 */
package com.meta.android.mpg.mix.coupon;

import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.foundation.mvp.BaseMvpDialogFragment;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.mix.coupon2.Coupon;
import com.meta.android.mpg.mix.paydispatch.PayEventReporter;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponDialogFragment extends BaseMvpDialogFragment<CouponPresenter> implements CouponView {

    /**
     * Computed once when the class loads, from the application context: 310dp in pixels.
     */
    public static final int DEFAULT_HEIGHT = DisplayUtils.dp2px(AppContext.getContext(), 310);
    private static final String TAG = "CouponDialogFragment";

    /**
     * Filled from the arguments in onCreate; stays null if show() was given no list.
     */
    public List<Coupon> coupons = new ArrayList<>();
    public String couponId;
    public boolean noUseCoupon = false;
    public int height = DEFAULT_HEIGHT;
    public int price;

    private CouponAdapter adapter;
    private OnCouponSelectListener listener;
    private boolean fullScreen = false;
    private ListView couponList;
    private View emptyView;
    private ImageView checkIcon;
    private ImageView refreshIcon;

    private ObjectAnimator refreshAnimator;

    /**
     * Looks the selected id up in the presenter's list, so the reported coupon is the live object
     * the dialog changed. The loop does not break, so with duplicate ids the last match wins. The
     * coupon is null when no id is set or no coupon matches. noUseCoupon is passed separately and
     * can be true alongside a null coupon.
     */
    private void notifyResult() {
        if (listener != null) {
            Coupon selectedCoupon = null;
            String selectedId = presenter.getSelectedId();
            List<Coupon> coupons = presenter.getCoupons();
            if (!TextUtils.isEmpty(selectedId) && coupons != null && !coupons.isEmpty()) {
                for (Coupon it : coupons) {
                    if (selectedId.equals(it.couponId)) {
                        selectedCoupon = it;
                    }
                }
            }
            listener.onCouponSelected(noUseCoupon, presenter.getCoupons(), selectedCoupon);
        }
    }

    /**
     * The no-coupon flag and icon change first. On an empty list the method returns before
     * notifying or dismissing, so the dialog stays open.
     */
    private void chooseNoCoupon() {
        setNoUseCoupon(true);
        List<Coupon> coupons = presenter.getCoupons();
        if (coupons.isEmpty()) {
            return;
        }
        presenter.setSelectedId(null);

        notifyResult();
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews and the size callbacks, which read price, noUseCoupon and
        // height.
        readArguments();
        // Decides the layout: fixed size and centered when true, full width at the bottom
        // otherwise.
        fullScreen = DisplayUtils.isFullScreen(getActivity());
        PayEventReporter.reportChooseCouponPageShow();
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Keys match those written in show(). Missing keys read as 0, null or false, except
            // the height: a negative height passed to show() is not stored and reads as
            // DEFAULT_HEIGHT here.
            price = arguments.getInt("EXTRA_PRICE");
            couponId = arguments.getString("EXTRA_ID");
            noUseCoupon = arguments.getBoolean("EXTRA_NO_USE_COUPON");
            coupons = (List<Coupon>) arguments.getSerializable("EXTRA_DATA_LIST");
            height = arguments.getInt("EXTRA_HEIGHT", DEFAULT_HEIGHT);
        }
    }

    public interface OnCouponSelectListener {

        void onCouponSelected(boolean noUseCoupon, List<Coupon> coupons, Coupon selectedCoupon);
    }

    //发起优惠券对话框，调用者需要自己管理是否重复调用的问题
    public static void show(
            FragmentManager manager,
            int price,
            ArrayList<Coupon> coupons,
            String couponId,
            boolean noUseCoupon,
            int height,
            OnCouponSelectListener listener) {
        CouponDialogFragment fragment = new CouponDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_PRICE", price);
        if (coupons != null) {
            bundle.putSerializable("EXTRA_DATA_LIST", coupons);
        }
        bundle.putString("EXTRA_ID", couponId);
        bundle.putBoolean("EXTRA_NO_USE_COUPON", noUseCoupon);
        // Negative heights are not stored and read back as DEFAULT_HEIGHT.
        if (height >= 0) {
            bundle.putInt("EXTRA_HEIGHT", height);
        }
        fragment.setArguments(bundle);
        // The listener is kept only in this field, not in the bundle, and notifyResult skips
        // reporting when it is null.
        fragment.listener = listener;
        fragment.show(manager, TAG);
    }

    @Override
    protected int getDialogWidth() {
        if (fullScreen) {//全面屏手机显示
            // Full-screen devices get a fixed 396 by 298dp box; others get full width and the
            // height passed to show().
            return DisplayUtils.dp2px(getActivity(), 396);
        }
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getDialogHeight() {
        if (fullScreen) {//全面屏手机显示
            return DisplayUtils.dp2px(getActivity(), 298);
        }
        return height;
    }

    @Override
    protected int getGravity() {
        return fullScreen ? Gravity.CENTER : Gravity.BOTTOM;
    }

    @Override
    protected CouponPresenter createPresenter() {
        return new CouponPresenterImpl(this);
    }

    @Override
    protected void initViews() {
        View view = getView();
        // Full-screen mode rounds all four corners because the dialog floats in the center; the
        // bottom sheet rounds only its top corners.
        view.setBackgroundResource(ResUtils.getDrawableId(fullScreen ?
                "mpg_shape_white_corner_16" :
                "mpg_shape_white_top_corner_16"));
        refreshIcon = (ImageView) ResUtils.findViewAndClick(view, "img_coupon_refresh", new ClickListener() {
            @Override
            public void onViewClick(View view) {
                presenter.refreshCoupons();
            }
        });
        ResUtils.findViewAndClick(view, "img_coupon_quit", new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Quitting still reports the current selection, so closing the dialog works like
                // confirming it.
                onQuit();
            }
        });
        ResUtils.findViewAndClick(view, "rl_coupon_sel", new ClickListener() {
            @Override
            public void onViewClick(View v) {
                PayEventReporter.reportDontUseCouponClick();
                chooseNoCoupon();
            }
        });
        checkIcon = (ImageView) ResUtils.findView(view, "img_coupon_unsel");
        emptyView = ResUtils.findView(view, "ll_coupon_empty");
        couponList = (ListView) ResUtils.findView(view, "lv_coupon");
        // Built from the price read in onCreate, so availability matches the price given to
        // show().
        adapter = new CouponAdapter(getActivity(), price);
        couponList.setAdapter(adapter);
        couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checks the position against the presenter's list, which is the list the
                // presenter passes to showCoupons for display.
                if (position < 0 || position >= presenter.getCoupons().size()) {
                    return;
                }
                onCouponClicked(presenter.getCoupons().get(position), position);
            }
        });
        // Sets the starting state of the no-coupon checkbox from the arguments; setNoUseCoupon
        // updates it later.
        checkIcon.setImageResource(ResUtils.getDrawableId(noUseCoupon ? "mpg_icon_coupon_sel" : "mpg_icon_coupon_unsel"));
    }

    /**
     * Clicking an available, unselected coupon selects it alone, clears the no-coupon flag,
     * reports the result and closes the dialog. Clicking the selected coupon again deselects it,
     * clears the id and leaves the dialog open. For example, with coupons A (selected) and B,
     * tapping B unmarks A, marks B and sets the id to B.
     */
    private void onCouponClicked(Coupon coupon, int position) {
        //不可用优惠券处理，点击没效果
        boolean isAvailable = coupon.isAvailable(price);
        if (!isAvailable) {
            return;
        }
        //再次点击已选中的优惠券则取消选中
        boolean alreadySelected = coupon.selected;
        setNoUseCoupon(false);
        coupon.selected = !alreadySelected;
        if (alreadySelected) {
            presenter.setSelectedId(null);
        } else {
            List<Coupon> data = adapter.getData();
            for (Coupon it : data) {
                // Compares ids rather than references, so every coupon needs a non-null couponId
                // here.
                if (!it.couponId.equals(coupon.couponId)) {
                    it.selected = false;
                }
            }
            presenter.setSelectedId(coupon.couponId);
        }
        // Redraws the row icons before any dismiss, including the case where the dialog stays open
        // after a deselect.
        adapter.notifyDataSetChanged();
        if (alreadySelected == false) { //未选中
            //新选中优惠券后返回结果并关闭弹窗
            notifyResult();
            dismiss();
        }
    }

    private void showEmpty(Boolean isEmpty) {
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            couponList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            couponList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the flag and the checkbox icon in step; all changes go through here after initViews.
     */
    private void setNoUseCoupon(boolean no) {
        noUseCoupon = no;
        checkIcon.setImageResource(ResUtils.getDrawableId(no ? "mpg_icon_coupon_sel" : "mpg_icon_coupon_unsel"));
    }

    private void onQuit() {
        notifyResult();
        dismiss();
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId("mpg_dialog_coupon");
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public void showLoading() {
        // Any running spin is cancelled first, so repeated calls never stack animators.
        if (refreshAnimator != null) {
            refreshAnimator.cancel();
        }
        // The spin is skipped when the refresh icon is missing or not visible.
        if (refreshIcon == null || refreshIcon.getVisibility() != View.VISIBLE) {
            return;
        }
        refreshIcon.setPivotX(refreshIcon.getWidth() / 2);
        refreshIcon.setPivotY(refreshIcon.getHeight() / 2);
        // Turns a full circle every 400ms, repeating until hideLoading cancels it.
        refreshAnimator = ObjectAnimator.ofFloat(refreshIcon, "rotation", 0, 360);
        refreshAnimator.setDuration(400).setRepeatCount(ObjectAnimator.INFINITE);
        refreshAnimator.start();
    }

    @Override
    public void hideLoading() {
        if (refreshAnimator != null) {
            refreshAnimator.cancel();
            refreshAnimator = null;
        }
    }

    @Override
    public void showCoupons(List<Coupon> coupons) {
        adapter.setData(coupons);
        // A null or empty list shows the empty view and hides the list.
        showEmpty(coupons == null || coupons.isEmpty());
    }

    @Override
    protected void initData() {
        // The presenter calls showCoupons synchronously from here, so the adapter created in
        // initViews must already exist; a null list becomes an empty one.
        presenter.setCoupons(couponId, coupons);
    }
}
