/*
 * Renders one coupon per list row, filling in the selected mark, the discount title, the spending
 * cap, the validity period, the description and an available or unavailable background. The order
 * price given at construction decides which background each row gets. The list starts empty and is
 * filled later through the base adapter's data.
 */
package com.meta.android.mpg.mix.coupon;

import android.content.Context;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.DgfDGg.SingleLayoutAdapter;
import com.meta.android.mpg.mix.DgfDGg.ListViewHolder;
import com.meta.android.mpg.mix.coupon2.Coupon;
import com.meta.android.mpg.mix.util2.CoinFormatter;
import com.meta.android.mpg.mix.util2.DateFormatUtils;
import com.meta.android.mpg.mix.util2.DisplayUtils;
import com.meta.android.mpg.mix.util2.NumberFormatUtils;
import com.meta.android.mpg.mix.util2.SpanTextBuilder;

import java.util.ArrayList;

public class CouponAdapter extends SingleLayoutAdapter<Coupon> {

    /**
     * Order price passed to Coupon.isAvailable for every row; it is fixed for the adapter's
     * lifetime.
     */
    private int price;

    public CouponAdapter(Context context, int price) {
        // Starts with an empty list, so nothing shows until data is set on the adapter.
        super(context, ResUtils.getLayoutId("mpg_item_coupon"), new ArrayList<Coupon>());
        this.price = price;
    }

    @Override
    protected void convert(ListViewHolder holder, Coupon coupon, int position) {

        //优惠券选中标志
        bindSelectIcon(holder, coupon);
        //优惠金额标题
        TextView discountTitleView = (TextView) holder.getView(ResUtils.getId("tv_coupon_number"));
        // Coupon types other than 1 and 2 show a plain fallback text here instead of an amount.
        discountTitleView.setText(buildDiscountText(coupon));
        //使用优惠券时最高可抵扣金额
        int maxDiscountLimit = coupon.limitAmount;
        String maxDiscountText;
        // A limit of 0 means the coupon has no cap, so the fixed no-limit string is shown instead
        // of a formatted amount.
        if (maxDiscountLimit == 0) {
            maxDiscountText = ResUtils.getString("mpg_coupon_no_limit");
        } else {
            maxDiscountText = ResUtils.formatString("mpg_welfare_coupon_limit_format",
                    new Object[]{CoinFormatter.format(maxDiscountLimit)});
        }
        holder.setText(ResUtils.getId("tv_coupon_max"), maxDiscountText);
        //有效期文案
        String validTimeText;
        // A coupon with the NO_END_TIME sentinel shows a fixed string; any other coupon shows
        // start and end joined by a hyphen, each formatted as yyyy.MM.dd.
        if (coupon.endValidTime == Coupon.NO_END_TIME) {
            validTimeText = ResUtils.getString("mpg_coupon_max_end_time");
        } else {
            String start = DateFormatUtils.format(coupon.startValidTime, "yyyy.MM.dd");
            String end = DateFormatUtils.format(coupon.endValidTime, "yyyy.MM.dd");
            validTimeText = start + "-" + end;
        }
        holder.setText(ResUtils.getId("tv_coupon_time"), validTimeText);
        //优惠券描述
        holder.setText(ResUtils.getId("tv_coupon_des"), coupon.displayName);

        // Only the background depends on availability; unavailable rows still show all their text
        // and their selected mark.
        boolean isAvailable = coupon.isAvailable(price);
        //优惠券背景
        holder.setBackgroundRes(ResUtils.getId("rl_coupon_number"),
                ResUtils.getDrawableId(isAvailable ? "mpg_icon_coupon_bg_sel" : "mpg_icon_coupon_bg_un_sel"));
    }

    /**
     * Type 1 gives a "¥" sign followed by the formatted deduction amount, styled at 9dp and bold.
     * Type 2 gives the discount formatted with pattern "#.#" plus the "折" suffix, at 18dp and
     * bold. Any other type returns unstyled text.
     */
    private CharSequence buildDiscountText(Coupon coupon) {
        int type = coupon.couponType;
        CharSequence builder;
        if (type == 1) { //优惠券
            String amount = CoinFormatter.format(coupon.deductionAmount);
            builder = new SpanTextBuilder.Builder()
                    .append("¥")
                    .textSize(DisplayUtils.dp2px(context, 9))
                    .append(amount)
                    .textSize(DisplayUtils.dp2px(context, 9))
                    .bold(true).build();
        } else if (type == 2) { //折扣券
            String discount = NumberFormatUtils.format(coupon.discount, "#.#");
            builder = new SpanTextBuilder.Builder()
                    .append(discount + "折")
                    .textSize(DisplayUtils.dp2px(context, 18)).bold(true).build();
        } else {
            return "暂不支持的优惠类型";
        }
        return builder;
    }

    /**
     * Picks the checked or unchecked icon from the coupon's selected flag, which the presenter and
     * the dialog set.
     */
    private void bindSelectIcon(ListViewHolder holder, Coupon coupon) {
        boolean selected = coupon.selected;
        String resName = selected ? "mpg_icon_coupon_sel" : "mpg_icon_coupon_unsel";
        int resId = ResUtils.getDrawableId(resName);
        holder.setImageResource(ResUtils.getId("img_coupon_sel"), resId);
    }
}
