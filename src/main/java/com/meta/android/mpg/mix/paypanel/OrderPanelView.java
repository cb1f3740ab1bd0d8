/*
 * Shows a payment panel popup with the product name, prices, pay channels and a coupon row, and
 * hands user actions to OrderPresenter. The static show method builds the panel, sets the
 * callback, fills in the product name, shows it and then loads coupons. initViews binds the views,
 * records the panel height after layout and builds the channel row with the first channel
 * selected. A channel or coupon change recomputes the price texts and pay button from
 * selectedChannel, the presenter's pay config and its selected coupon. Results come back through
 * the OrderView methods, which forward a code to the PayCallback and dismiss the panel.
 */
package com.meta.android.mpg.mix.paypanel;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.foundation.mvp.BaseView;
import com.meta.android.mpg.mix.paycallback.PayCallback;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.coupon2.Coupon;
import com.meta.android.mpg.mix.coupon.CouponDialogFragment;
import com.meta.android.mpg.mix.event.Event;
import com.meta.android.mpg.mix.D4.EventDispatcher;
import com.meta.android.mpg.mix.event.EventListener;
import com.meta.android.mpg.mix.bean.LinkItem;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.mix.order.PayChannelState;
import com.meta.android.mpg.mix.order.PayChannelUtils;
import com.meta.android.mpg.mix.order.PayErrorHandler;
import com.meta.android.mpg.mix.order2.PayState;
import com.meta.android.mpg.mix.paydispatch.PayEventReporter;
import com.meta.android.mpg.mix.recharge.LeCoinInfo;
import com.meta.android.mpg.mix.pay.LeCoinPayConfirmDialogFragment;
import com.meta.android.mpg.mix.paydialog.PayCancelDialog;
import com.meta.android.mpg.mix.recharge.ProductInfo;
import com.meta.android.mpg.mix.gamemenu.UrlParamAppender;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DisplayUtils;
import com.meta.android.mpg.mix.util2.MainThread;
import com.meta.android.mpg.payment.model.PayInfo;
import com.meta.android.mpg.web.MpgWebActivity;

import java.util.List;

/**
 * Besides the OrderView callbacks, this class listens on EventDispatcher while shown, so that a
 * dispatched event can make the presenter register its pay listener again.
 */
public class OrderPanelView extends BaseView<OrderPresenter> implements OrderView, EventListener {
    private ImageView closeButton;
    private TextView productNameText;
    private TextView realPriceText;
    private TextView originPriceText;
    private LinearLayout channelLayout;
    private TextView payButton;
    private RelativeLayout payButtonLayout;
    private RelativeLayout couponTitleLayout;
    private RelativeLayout couponContentLayout;
    private TextView couponText;

    /**
     * Taken from PayInfo in the constructor; it stays null when no PayInfo is given.
     */
    private String productName;

    /**
     * Taken from PayInfo; it stays 0 without one, and every price text and amount is computed from
     * it.
     */
    private int productPrice;

    /**
     * Null until loadChannels finds at least one channel; the pay, confirm and channel-click paths
     * all check it first.
     */
    private PayState selectedChannel;
    /**
     * Passed to the coupon dialog and replaced by whatever that dialog reports back.
     */
    private boolean noUseCoupon;
    private boolean isLandscape;
    /**
     * Stays 0 until the post in initViews runs after layout; the coupon, confirm and cancel
     * dialogs receive it.
     */
    private int panelHeight = 0;
    /**
     * Assigned by the static show after construction and null-checked before each result is
     * reported.
     */
    private PayCallback payCallback;

    /**
     * The presenter is used right after super(activity), so it must already be in place when the
     * base constructor returns.
     */
    public OrderPanelView(Activity activity, PayInfo payInfo, ProductInfo priceModel) {
        super(activity);
        presenter.setPayData(priceModel, payInfo);
        if (payInfo != null) {
            productName = payInfo.getProductName();
            productPrice = payInfo.getPrice();
        }
    }

    /**
     * The first built channel is the default. With an empty list, selectedChannel stays null and
     * the channel row is left as inflated, so the pay button does nothing.
     */
    private void loadChannels() {
        List<PayState> channels = PayChannelUtils.buildPayChannels(PayChannelState.getInstance().supportedTypes);
        if (!channels.isEmpty()) {
            selectedChannel = channels.get(0);
            populateChannels(channels);
        }
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Channel type 32 refreshes its button text in place
        if (selectedChannel != null && selectedChannel.type == 32) {
            payButton.setText(PayChannelUtils.getDescription(selectedChannel, presenter.getPayConfig(), productPrice, presenter.selectedCoupon));
        }
    }

    /**
     * Called after any channel or coupon change; both helpers pass selectedChannel through even
     * when it is null.
     */
    public void refreshPayViews() {
        updatePriceTexts();
        updatePayButton();
    }

    private void updatePriceTexts() {
        // The amount to pay after channel, config and coupon are applied goes in the main price
        // text.
        String realPrice = PayChannelUtils.getPayAmountLabel(selectedChannel, presenter.getPayConfig(), productPrice, presenter.selectedCoupon);
        realPriceText.setText(realPrice);
        // The comparison amount goes in the second text, which bindViews draws struck through.
        String previousPrice = PayChannelUtils.getAmountText(selectedChannel, presenter.getPayConfig(), productPrice, presenter.selectedCoupon);
        originPriceText.setText(previousPrice);
    }

    private void updatePayButton() {
        payButtonLayout.setBackgroundResource(PayChannelUtils.getPayButtonBackground(selectedChannel));
        String description = PayChannelUtils.getDescription(selectedChannel, presenter.getPayConfig(), productPrice, presenter.selectedCoupon);
        payButton.setText(description);

        // The channel's buttonIcon is used as the left drawable resource id. 0 clears the icon,
        // which is what happens when no channel is selected.
        int buttonIcon = selectedChannel != null ? selectedChannel.buttonIcon : 0;
        payButton.setCompoundDrawablesWithIntrinsicBounds(buttonIcon, 0, 0, 0);
    }


    /**
     * Every channel view gets the same LayoutParams, sized from the channel count and the panel
     * width. In landscape that width is 396dp, matching getPopupWidth; in portrait it is the full
     * screen width. Each view's tag must be its PayState, because PayChannelClickListener casts
     * every child's tag.
     */
    private void populateChannels(List<PayState> channels) {
        channelLayout.removeAllViews();
        // For example, in landscape with three channels the item params are derived from 3 and
        // 396dp converted to pixels for the current density.
        LinearLayout.LayoutParams layoutParams = PayChannelUtils.createItemLayoutParams(channels.size(), isLandscape ? DisplayUtils.dp2px(AppContext.getContext(), 396) : DisplayUtils.getScreenWidth(getActivity()));
        for (PayState channel : channels) {
            View view = PayChannelUtils.createChannelView(getActivity(), channel);
            // Each channel view gets its own listener instance, and all of them share the outer
            // selectedChannel.
            view.setOnClickListener(new PayChannelClickListener());
            channelLayout.addView(view, layoutParams);
        }
    }

    private void showCouponDialog() {
        Activity activity = getActivity();
        if (activity != null) {
            // A null coupon number tells the dialog that nothing is currently chosen.
            String couponNo = presenter.selectedCoupon == null ? null : presenter.selectedCoupon.couponId;
            CouponDialogFragment.show(activity.getFragmentManager(),
                    productPrice, presenter.coupons, couponNo, noUseCoupon, panelHeight, new CouponDialogFragment.OnCouponSelectListener() {
                        @Override
                        public void onCouponSelected(boolean noUseCoupon, List<Coupon> coupons, Coupon selectedCoupon) {
                            // Order matters: the presenter's coupon state is updated before the
                            // prices are recomputed. showSelectedCoupon then refreshes again and
                            // restyles the coupon row.
                            OrderPanelView.this.noUseCoupon = noUseCoupon;
                            presenter.setCoupons(coupons, selectedCoupon);
                            refreshPayViews();
                            showSelectedCoupon(selectedCoupon);
                        }
                    });
        }
    }

    @Override
    public void showSelectedCoupon(Coupon coupon) {
        // A chosen coupon styles the row pink with orange text and arrow; without one the row goes
        // gray and shows how many coupons apply.
        if (coupon != null) {
            couponTitleLayout.setBackgroundResource(ResUtils.getDrawableId("mpg_bg_coupon_title_pink"));
            couponContentLayout.setBackgroundResource(ResUtils.getDrawableId("mpg_bg_coupon_content_pink"));
            couponText.setText(PayChannelUtils.getCouponTitle(coupon));
            couponText.setTextColor(Color.parseColor("#FF7210"));
            couponText.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResUtils.getDrawableId("mpg_icon_pay_arrow_orange"), 0);
        } else {
            couponTitleLayout.setBackgroundResource(ResUtils.getDrawableId("mpg_bg_coupon_title_gray"));
            couponContentLayout.setBackgroundResource(ResUtils.getDrawableId("mpg_bg_coupon_content_gray"));
            couponText.setText(getCouponText());
            couponText.setTextColor(Color.parseColor("#999999"));
            couponText.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResUtils.getDrawableId("mpg_icon_pay_arrow"), 0);
        }
        // The coupon row and the prices are refreshed together, so a null coupon also resets the
        // prices to the uncouponed amount.
        refreshPayViews();
    }

    private String getCouponText() {
        // Only coupons that PayChannelUtils keeps for this price are counted. For example, three
        // usable ones format the count string with "3", and none gives the no-coupon string.
        List<Coupon> coupons = PayChannelUtils.filterCouponsFor(productPrice, presenter.coupons);
        return coupons.isEmpty() ? ResUtils.getString("mpg_pay_coupon_null") : ResUtils.formatString("mpg_pay_coupon_use_number", new Object[]{String.valueOf(coupons.size())});
    }

    @Override
    public void showSufficientBalance() {
        if (getActivity() != null && selectedChannel != null) {
            // The confirm dialog shows the amount after config and coupon next to the le-coin
            // balance, which falls back to 0 when no channel info is loaded.
            int realPrice = PayChannelUtils.calcPayAmount(productPrice, presenter.getPayConfig(), presenter.selectedCoupon);
            LeCoinInfo channelInfo = PayChannelState.getInstance().channelInfo;
            long balance = channelInfo == null ? 0L : channelInfo.balance;
            LeCoinPayConfirmDialogFragment.show(getActivity().getFragmentManager(), realPrice, balance, panelHeight,
                    new LeCoinPayConfirmDialogFragment.OnConfirmListener() {

                        @Override
                        public void onConfirm() {
                            // The channel type is read when the user confirms, not when the dialog
                            // opened.
                            presenter.pay(selectedChannel.type);
                        }
                    });
        }
    }


    private void bindViews() {
        closeButton = (ImageView) ResUtils.findView(rootView, "iv_dialog_close");
        productNameText = (TextView) ResUtils.findView(rootView, "tv_product_name");
        realPriceText = (TextView) ResUtils.findView(rootView, "tv_pay_real_price");
        originPriceText = (TextView) ResUtils.findView(rootView, "tv_pay_origin_price");
        channelLayout = (LinearLayout) ResUtils.findView(rootView, "ll_pay_channel");
        payButton = (TextView) ResUtils.findView(rootView, "tv_pay_btn");
        payButtonLayout = (RelativeLayout) ResUtils.findView(rootView, "rl_parent_pay");
        // setFlags replaces the paint's existing flags with strike-through plus anti-aliasing,
        // rather than adding to them.
        originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        couponText = (TextView) ResUtils.findView(rootView, "tv_coupon");
        couponTitleLayout = (RelativeLayout) ResUtils.findView(rootView, "rl_parent_coupon_title");
        couponContentLayout = (RelativeLayout) ResUtils.findView(rootView, "rl_parent_coupon_content");
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                PayEventReporter.reportPayPanelClick("关闭按钮");
                if (getActivity() == null) {
                    return;
                }
                // The panel is not closed here. It closes only after the user confirms
                // cancellation in PayCancelDialog.
                PayCancelDialog.showDialog(activity.getFragmentManager(), panelHeight, new PayCancelDialog.KeepPayListener() {
                    @Override
                    public void onConfirmCancel() {
                        PayEventReporter.reportPayPanelClick("确认取消支付");
                        onCancelPay();
                    }
                });
            }
        });

        couponText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                PayEventReporter.reportPayPanelClick("优惠券按钮");
                showCouponDialog();
            }
        });

        payButtonLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // Without a selected channel the click is ignored and nothing is reported.
                if (selectedChannel != null) {
                    PayEventReporter.reportPayPanelClick(selectedChannel.name + "支付按钮");
                    // The payout is reported before payment starts, with the same price inputs the
                    // panel displays.
                    PayEventReporter.reportPayOut(selectedChannel.type, productPrice, PayChannelState.getInstance().channelInfo, presenter.getPayConfig(), presenter.selectedCoupon);
                    // The presenter decides between the balance confirm and recharge paths and
                    // reports back through showSufficientBalance or showInsufficientBalance.
                    presenter.payWithBalanceCheck(selectedChannel.type);
                }
            }
        });

        View serviceView = ResUtils.findView(rootView, "btn_pay_service");
        // The customer service button opens the web activity without a specific url.
        serviceView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                PayEventReporter.reportPayPanelClick("客服");
                MpgWebActivity.start(getActivity());
            }
        });
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId("mpg_pay_panel_view");
    }

    @Override
    public int getGravity() {
        // In landscape the panel is centered; in portrait it sits at the bottom as a sheet.
        return isLandscape ? Gravity.CENTER : Gravity.BOTTOM;
    }

    @Override
    public int getPopupWidth() {
        // In portrait the panel spans the full width.
        return isLandscape ? DisplayUtils.dp2px(getActivity(), 396) : WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getFlags() {
        // FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen bounds, for example under
        // the system bars.
        return WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    }

    @Override
    public void initViews() {
        // Read first, because the channel item width and the background shape below depend on it.
        isLandscape = DisplayUtils.isLandscape(getActivity());
        PayEventReporter.reportPayPanelShow();
        bindViews();

        // The height is 0 until layout, so the read is posted to run after the view has been
        // measured.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                panelHeight = rootView.getHeight();
            }
        });
        // In landscape all four corners are rounded; in portrait only the top ones are.
        rootView.setBackgroundResource(isLandscape ? ResUtils.getDrawableId("mpg_shape_white_corner_16") : ResUtils.getDrawableId("mpg_shape_white_top_corner_16"));
        loadChannels();
        bindClickListeners();
    }

    public void loadCoupons() {
        // The presenter filters or fetches coupons for this price, and the result presumably
        // returns through showSelectedCoupon.
        presenter.loadCoupons(productPrice);
    }

    // Channel type 2 shows a query loading state while paying
    private boolean isQueryChannelSelected() {
        return selectedChannel != null && selectedChannel.type == 2;
    }

    /**
     * Code 10 is reported to the caller before the presenter cancels, and dismiss then unregisters
     * the event listener.
     */
    private void onCancelPay() {
        if (payCallback != null) {
            payCallback.onResult(10, "pay cancel");
        }
        presenter.cancelPay();
        dismiss();
    }

    /**
     * Used on final results: the panel is hidden and then torn down.
     */
    public void hideAndDismiss() {
        hide();
        dismiss();
    }

    public void hidePanel() {
        hide();
    }

    /**
     * The panel is hidden whenever the host pauses; onHostResumed shows it again unless a payment
     * is in progress.
     */
    @Override
    protected void onPause() {
        hide();
    }

    private void showLoadingIfNeeded() {
        if (isQueryChannelSelected()) {
            showLoading("正在查询");
        }
    }

    @Override
    protected void onHostResumed() {
        // Posted to the main thread. The loading state is shown again only if a payment is still
        // in progress with channel type 2; with none in progress (back from the le-coin recharge
        // page) the panel shows again.
        MainThread.post(new Runnable() {

            @Override
            public void run() {
                if (presenter.isPaying()) {
                    if (isQueryChannelSelected()) {
                        showLoadingIfNeeded();
                    }
                } else if (rootView != null) {
                    rootView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void showPayResult(int payState, String msg) {
        if (payCallback != null) {
            // The presenter's state code and message are forwarded unchanged.
            payCallback.onResult(payState, msg);
        }
        hideAndDismiss();
    }

    @Override
    public void onPaySuccess() {
        if (payCallback != null) {
            // Success is reported as code 0 with the message "success".
            payCallback.onResult(0, "success");
        }
        hideAndDismiss();
    }

    @Override
    public void showPayError(int code, String msg) {
        if (getActivity() != null) {
            // The panel stays open on error; PayErrorHandler decides how the error is shown.
            PayErrorHandler.handle(getActivity(), code, msg);
        }
    }

    @Override
    public void show() {
        // The registration check makes repeated show calls safe against duplicate listener
        // registration. Unregistration happens in dismiss.
        if (!EventDispatcher.getInstance().hasListener(this)) {
            EventDispatcher.getInstance().register(this);
        }
        super.show();
    }


    /**
     * The balance is too low for le-coin pay: the le-coin recharge page (link 70) opens.
     */
    @Override
    public void showInsufficientBalance() {
        Activity activity = getActivity();
        if (activity != null) {
            // The recharge link with id 70 must exist in the link registry; its url and title are
            // read without a null check.
            LinkItem linkItem = SdkCore.getInstance().getRegistry().getItem(70);
            String url = UrlParamAppender.appendSource(linkItem.url);
            MpgWebActivity.start(activity, url, linkItem.title);
        }
    }

    @Override
    public void dismiss() {
        // Unregistering comes before the base dismiss and runs even if show never registered this
        // panel.
        EventDispatcher.getInstance().unregister(this);
        super.dismiss();
    }

    @Override
    public void onEvent(Event event) {
        // Only event code 3010 is handled, and it makes the presenter register its pay listener
        // again.
        if (event != null && event.getCode() == 3010) {
            presenter.registerPayListener();
        }
    }

    @Override
    public void showPaying() {
        // The loading state labelled for going to pay covers the panel while the presenter starts
        // payment.
        showLoading("去支付");
    }

    @Override
    protected OrderPresenter createPresenter() {
        return new OrderPresenter(this);
    }

    /**
     * Order matters: the callback is set before showing, and coupons load only after the panel is
     * shown. bindProductName touches productNameText, so the views must already be bound when the
     * constructor returns.
     */
    public static void show(Activity activity, PayInfo payInfo, ProductInfo priceModel, PayCallback payCallback) {
        OrderPanelView panelView = new OrderPanelView(activity, payInfo, priceModel);
        panelView.payCallback = payCallback;
        panelView.bindProductName();
        panelView.show();
        panelView.loadCoupons();
    }

    private void bindProductName() {
        // A null productName leaves the text empty.
        productNameText.setText(productName);
    }

    /**
     * Switches the selected channel when a channel view is tapped, updates the selection highlight
     * across the row and refreshes the prices.
     */
    public class PayChannelClickListener extends ClickListener {

        @Override
        public void onViewClick(View v) {
            Object tag = v.getTag();
            // Taps are ignored when the tag is not a PayState or before any channel is selected.
            if (!(tag instanceof PayState)
                    || selectedChannel == null
                    || channelLayout == null) {
                return;
            }
            PayState newChannel = (PayState) tag;
            // Re-tapping the current channel type changes nothing and reports no click.
            if (newChannel.type == selectedChannel.type) {
                return;
            }
            selectedChannel = newChannel;
            PayEventReporter.reportPayChannelClick(selectedChannel.type);
            int childCount = channelLayout.getChildCount();
            // Selection is matched by type. For example, tapping the second of three channels
            // marks only that child selected and clears the other two.
            for (int i = 0; i < childCount; i++) {
                View child = channelLayout.getChildAt(i);
                child.setSelected(((PayState) child.getTag()).type == selectedChannel.type);
            }
            refreshPayViews();
        }
    }
}
