/*
 * Renders a coupon-type WelfareItem as a list row: isForViewType accepts only coupon items, and
 * bindView fills the group header, amount or discount face, spending threshold, name, validity
 * line, short description and action button. All of the coupon data is read from the first entry
 * of the item's award list. The row body and the action button both carry the item as their tag,
 * so one shared click listener can pass it to the OnItemClickListener. setCompact and
 * setTitleEnabled only set fields that bindView reads, so they affect rows bound after the call.
 */
package com.meta.android.mpg.mix.assistant;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.DGGagD.ItemViewDelegate;
import com.meta.android.mpg.mix.DgfDGg.ListViewHolder;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.mix.welfare.WelfareAward;
import com.meta.android.mpg.mix.welfare.WelfareItem;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DisplayUtils;
import com.meta.android.mpg.mix.util2.SpanTextBuilder;

import java.text.SimpleDateFormat;

public class AssistantCouponItem implements ItemViewDelegate<WelfareItem> {

    private CouponAdapter.OnItemClickListener listener;
    /**
     * Starts false, so group headers stay hidden until setTitleEnabled(true); even then a row
     * shows its header only when item.showTitle is also set.
     */
    private boolean titleEnabled;

    public AssistantCouponItem(CouponAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Defaults to false, which leaves the action button visible; true hides it on every row this
     * instance binds.
     */
    private boolean compact = false;

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId("mpg_game_assistant_item_coupon");
    }

    @Override
    public boolean isForViewType(WelfareItem item, int position) {
        return item.isCouponType();
    }

    @Override
    public void bindView(ListViewHolder holder, WelfareItem item, int position) {

        // The header joins the group name and count, e.g. group "Coupons" with totalCountGroup 3
        // shows "Coupons (3)".
        holder.setText(ResUtils.getId("tv_group_title"), item.groupText + " (" + item.totalCountGroup + ")");
        holder.setVisible(ResUtils.getId("ll_parent_title"), titleEnabled && item.showTitle);
        // 金额
        Context context = AppContext.getContext();
        int padding = DisplayUtils.dp2px(context, 65f);
        CouponDelegate.setParentWidth(holder, padding);
        {
            holder.getView(ResUtils.getId("ll_parent_coupon_info")).setVisibility(View.VISIBLE);
            TextView tvDeduction = holder.getView(ResUtils.getId("tv_deduction"));
            tvDeduction.setText(getDeductionText(item));
            // 门槛
            holder.setText(ResUtils.getId("tv_limit"), getLimitText(context, item));
            // 背景
            holder.setImageResource(ResUtils.getId("iv_img"), ResUtils.getDrawableId("mpg_bg_welfare_coupon"));
        }

        // 标题 && 有效期
        holder.setText(ResUtils.getId("tv_title"), item.name);
        holder.setText(ResUtils.getId("tv_get_status"), getValidityText(item));
        {
            // 简短描述
            holder.setText(ResUtils.getId("tv_info"), item.awardList != null && !item.awardList.isEmpty() ? item.awardList.get(0).brieflyDescOne : "");

            CouponDelegate.bindButtonState(holder, item);
            // In compact mode the button state is still bound first, and tv_action is then hidden.
            if (compact) {
                holder.setVisible(ResUtils.getId("tv_action"), false);
            } else {
                CouponDelegate.bindButtonState(holder, item);
            }
        }
        {
            RelativeLayout parent = holder.getView(ResUtils.getId("rl_parent_content"));
            // The item is stored as each view's tag so the single shared clickListener can recover
            // which row was tapped.
            parent.setTag(item);
            parent.setOnClickListener(clickListener);

            TextView action = holder.getView(ResUtils.getId("tv_action"));
            action.setTag(item);
            action.setOnClickListener(clickListener);
        }
    }

    /**
     * Only the first award is used, and with no awards the face shows a zero amount. couponType 1
     * is shown as a currency amount, and any other type as a discount.
     */
    private CharSequence getDeductionText(WelfareItem item){
        WelfareAward welfareAward = null;
        if (item.awardList != null && !item.awardList.isEmpty()) {
            welfareAward = item.awardList.get(0);
        }
        if (welfareAward == null){
            return "￥0";
        }
        SpanTextBuilder.Builder builder;
        if (welfareAward.couponType == 1){
            // 满减
            builder = new SpanTextBuilder.Builder().append("￥").append(formatAmount(welfareAward.couponDeductionAmount)).setTextSize(DisplayUtils.dp2px(AppContext.getContext(), 16f));
        }else{
            // 打折
            int realDiscount = (int) (welfareAward.couponDiscount * 100);
            boolean isInt = realDiscount % 100 == 0;
            String discountText;
            if (isInt) {
                discountText = String.valueOf(realDiscount / 100);
            } else {
                float discount = realDiscount * 1.0f / 100f;
                discountText = String.format("%.1f", discount);
            }
            builder = new SpanTextBuilder.Builder().append(discountText).setTextSize(DisplayUtils.dp2px(AppContext.getContext(), 16f)).append("折");
        }
        return builder.build();
    }

    /**
     * Converts cents to yuan text and drops the decimal for whole amounts: 1000 gives "10" and
     * 1250 gives "12.5". Other amounts keep one decimal place, so the second cent digit is rounded
     * away.
     */
    private String formatAmount(int cent){
        boolean isInt = cent % 100 == 0;
        String yuanText;
        if (isInt) {
            yuanText = String.valueOf(cent / 100);
        } else {
            float yuan = cent * 1.0f / 100f;
            yuanText = String.format("%.1f", yuan);
        }
        return yuanText;
    }

    private String getLimitText(Context context, WelfareItem item){
        int couponLimitAmount = 0;
        if (item.awardList != null && !item.awardList.isEmpty()) {
            couponLimitAmount = item.awardList.get(0).couponLimitAmount;
        }
        // A zero or negative limit, which includes a missing award, means there is no spending
        // threshold; a limit of 5000 cents reads as 满50元可用.
        if (couponLimitAmount <= 0){
            return "无门槛";
        }
        return "满" + formatAmount(couponLimitAmount) + "元可用";
    }

    private String getValidityText(WelfareItem item){
        String time = "";
        // Claimed coupons show an expiry. Unclaimed ones show the first award's second brief
        // description, or an empty string if there are no awards.
        if (item.hasGotWelfare()){
            long effEndTime = 0;
            if (item.awardList != null && !item.awardList.isEmpty()) {
                effEndTime = item.awardList.get(0).effEndTime;
            }
            // -1 marks a coupon that never expires; any other value is formatted as epoch
            // milliseconds in the default time zone.
            time = "有效期至 " + (effEndTime == -1 ? "永久有效" : new SimpleDateFormat("yyyy.MM.dd HH:mm").format(effEndTime));
        }else{
            if (item.awardList != null && !item.awardList.isEmpty()) {
                time = item.awardList.get(0).brieflyDescTwo;
            }
        }
        return time;
    }

    public void setTitleEnabled(boolean titleEnabled) {
        this.titleEnabled = titleEnabled;
    }

    private ClickListener clickListener = new ClickListener() {
        @Override
        public void onViewClick(View view) {
            // The click is dropped when no listener was supplied or when the tag is not a
            // WelfareItem.
            if (listener != null){
                Object tag = view.getTag();
                if (tag instanceof WelfareItem){
                    listener.onItemClick(view, (WelfareItem) tag);
                }
            }
        }
    };
}
