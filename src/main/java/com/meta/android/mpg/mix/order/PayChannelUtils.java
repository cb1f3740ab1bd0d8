/*
 * Computes what a buyer pays and builds the models and views for a payment-channel picker.
 * calcDiscount turns an optional coupon into an amount in price units. calcPayAmount turns that
 * into a le coin charge scaled by the configured rate, and calcPayPrice into a rounded price. The
 * label and description methods pick between the two by channel type, with 32 meaning le coin.
 * Channel ids go through filterSupportedTypes and then buildPayChannels, and createChannelView
 * renders each resulting PayState. The coin rate and hint text come from the SdkCore init config,
 * and the coin balance from the PayChannelState singleton.
 */
package com.meta.android.mpg.mix.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.bean.InitConfig;
import com.meta.android.mpg.mix.coupon2.Coupon;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.order2.PayState;
import com.meta.android.mpg.mix.recharge.LeCoinInfo;
import com.meta.android.mpg.mix.recharge.ProductInfo;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.CoinFormatter;
import com.meta.android.mpg.mix.util2.DisplayUtils;
import com.meta.android.mpg.mix.util2.Logger;
import com.meta.android.mpg.mix.util2.UrlOpener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PayChannelUtils {

    /**
     * The rate is a percentage of the price. It falls back to 100, a one-to-one rate, when the
     * init config has no le coin section.
     */
    private static int getLeCoinRate() {
        InitConfig.LeCoinConfig leCoinConfig = SdkCore.getInstance().getInitConfig().leCoin;
        if (leCoinConfig == null) {
            return 100;
        } else {
            return leCoinConfig.rate;
        }
    }

    /**
     * The coin charge is the recharge product's payAmount if one is selected, else amount * rate /
     * 100. The coupon discount is always computed on amount and converted by the same rate.
     * Example: rate 10, amount 600 and a fixed deduction of 100 give 60 - 100 * 10 / 100 = 50.
     */
    public static int calcPayAmount(int amount, ProductInfo selectedRecharge, Coupon coupon) {
        float discount = calcDiscount(amount, coupon);
        long coinAmount = selectedRecharge != null ? selectedRecharge.payAmount
                : 1L * amount * getLeCoinRate() / 100;
        float amountFloat = coinAmount - discount * getLeCoinRate() / 100;
        // A discount larger than the charge is clamped to 0, and intValue truncates any fraction
        // toward zero.
        return Float.valueOf(Math.max(amountFloat, 0)).intValue();
    }

    /**
     * The result is rounded up, so a fractional discount never lowers the charge by a partial
     * unit. Example: price 999 with a discount of 99.9 gives ceil(899.1) = 900. A discount that
     * covers the whole price gives 0.
     */
    public static int calcPayPrice(int price, Coupon coupon) {
        float discount = calcDiscount(price, coupon);
        if (discount >= price) {
            return 0;
        } else {
            return new Double(Math.ceil(price - discount)).intValue();
        }
    }

    /**
     * Type 1 gets the blue selector and type 2 the green one. A null state or any other type falls
     * back to the orange selector.
     */
    public static int getPayButtonBackground(PayState payChannel) {
        int normal = ResUtils.getDrawableId("mpg_selector_btn_round_rect_orange");
        if (payChannel == null) {
            return normal;
        }
        switch (payChannel.type) {
        case 1:
            return ResUtils.getDrawableId("mpg_selector_btn_round_rect_blue");
        case 2:
            return ResUtils.getDrawableId("mpg_selector_btn_round_rect_green");
        default:
            return normal;
        }
    }

    /**
     * The view is inflated with no parent, so the caller must supply layout params, for example
     * from createItemLayoutParams. state must be non-null, and its icon is drawn above the name.
     */
    public static View createChannelView(Context context, PayState state) {
        View channelView = LayoutInflater.from(context).inflate(ResUtils.getLayoutId(
                "mpg_item_pay_channel"), null);
        TextView nameTv = channelView.findViewById(ResUtils.getViewId("tv_pay_name"));
        TextView descTv = channelView.findViewById(ResUtils.getViewId("tv_pay_desc"));
        nameTv.setText(state.name);
        nameTv.setCompoundDrawablesWithIntrinsicBounds(0, state.icon, 0, 0);

        InitConfig.LeCoinConfig leCoinConfig =
                SdkCore.getInstance()
                        .getInitConfig().leCoin;
        // The description line appears only for the le coin channel when the config holds
        // non-empty text. Otherwise it is GONE and takes no space in the item.
        if (state.type == 32 && leCoinConfig != null
                && !TextUtils.isEmpty(leCoinConfig.text)) {
            descTv.setVisibility(View.VISIBLE);
            descTv.setText(leCoinConfig.text);
        } else {
            descTv.setVisibility(View.GONE);
        }
        // Storing the PayState as the tag lets code that holds only the view get back its model.
        channelView.setTag(state);
        channelView.setSelected(state.selected);
        return channelView;
    }

    /**
     * With more than four items each gets a fixed width of 78dp. Otherwise totalWidth, less 20dp
     * on each side and 8dp for each gap, is split evenly, so size must be positive here. Example
     * at 3px per dp: totalWidth 1080 and size 3 give (1080 - 120 - 48) / 3 = 304.
     */
    public static LinearLayout.LayoutParams createItemLayoutParams(int size, int totalWidth) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The 8dp right margin is the same gap the even-split width subtracts between items.
        params.rightMargin = DisplayUtils.dp2px(AppContext.get(), 8);
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        int itemWidth;
        if (size > 4) {
            itemWidth = DisplayUtils.dp2px(AppContext.get(), 78);
        } else {
            itemWidth = (totalWidth - DisplayUtils.dp2px(AppContext.get(),
                  20) * 2 - (size - 1) * DisplayUtils.dp2px(AppContext.get(), 8)) / size;
        }

        params.width = itemWidth;
        Logger.d("itemWidth:" + itemWidth + ">>size:" + size + "totalWidth:" + totalWidth);
        return params;
    }

    /**
     * Returns text only when a positive discount applies. For le coin it shows the coin amount
     * before the coupon is subtracted, and for other channels it formats the raw amount.
     */
    public static String getAmountText(PayState payState, ProductInfo selectedRecharge,
            int amount, Coupon coupon) {
        if (calcDiscount(amount, coupon) <= 0 || payState == null) {
            return "";
        }
        if (payState.type == 32) {
            long coinAmount = selectedRecharge != null ? selectedRecharge.payAmount
                    : 1L * amount * getLeCoinRate() / 100;
            int formatId = ResUtils.getStringId("mpg_pay_le_coin_amount");
            return AppContext.get().getString(
                    formatId, String.valueOf(coinAmount));
        }
        return CoinFormatter.format(amount);
    }

    /**
     * coupon must be non-null.
     */
    public static String getCouponTitle(Coupon coupon) {
        return coupon.getCouponText();
    }

    /**
     * filter coupon rules available for the specified channel id
     *
     * @param channelId channel id
     * @param couponRules all coupons
     * @return filtered coupon rules
     */
    public static List<Coupon> filterCouponsFor(int channelId, List<Coupon> couponRules) {
        // The result is never null, keeps the input order, and leaves the input list unchanged.
        List<Coupon> couponRuleList = new ArrayList<>();
        if (couponRules == null) {
            return couponRuleList;
        }
        for (Coupon couponRule : couponRules) {
            if (couponRule.isAvailable(channelId)) {
                couponRuleList.add(couponRule);
            }
        }
        return couponRuleList;
    }

    /**
     * build PayChannel models from channel ids, the first one is selected
     *
     * @param channelIds channel ids
     * @return pay channel models
     */
    public static List<PayState> buildPayChannels(List<Integer> channelIds) {
        List<PayState> payChannels = new ArrayList<>();
        if (channelIds == null) {
            return payChannels;
        }
        // The size is read once, before the loop.
        for (int i = 0, size = channelIds.size(); i < size; i++) {
            PayState payState = new PayState();
            payState.type = channelIds.get(i);
            // Only the first channel starts with selected set. createChannelView uses that flag as
            // the view's selected state, so the first channel shows as preselected.
            payState.selected = (i == 0);
            switch (payState.type) {
                case 32:
                    payState.name = ResUtils.getString("mpg_pay_le_coin");
                    payState.icon = ResUtils.getDrawableId(
                            "mpg_icon_pay_channel_lecoin");
                    break;
                case 1:
                    payState.name = ResUtils.getString("mpg_alipay");
                    payState.icon = ResUtils.getDrawableId(
                            "mpg_icon_pay_channel_ali");
                    payState.buttonIcon = ResUtils.getDrawableId("mpg_icon_pay_ali");
                    break;
                case 2:
                    payState.name = ResUtils.getString("mpg_wxpay");
                    // Building a type 2 channel also calls UrlOpener.prepare with the application
                    // context, once for each type 2 id every time channels are built.
                    UrlOpener.prepare(AppContext.get());
                    payState.icon = ResUtils.getDrawableId(
                            "mpg_icon_pay_channel_wx");
                    payState.buttonIcon = ResUtils.getDrawableId("mpg_icon_pay_wx");
                    break;
                case 16:
                    // Type 16 uses a literal name instead of a string resource and reuses the le
                    // coin icon. Like type 32, it leaves buttonIcon unset.
                    payState.name = "模拟支付";
                    payState.icon = ResUtils.getDrawableId(
                            "mpg_icon_pay_channel_lecoin");
                    break;
                // Unknown ids still get a PayState with only channel and selected set.
                // filterSupportedTypes is the place that keeps such ids out.
                default:
                    break;
            }
            payChannels.add(payState);
        }

        return payChannels;
    }

    /**
     * Unlike getAmountText, this returns the amount after the discount: le coin through
     * calcPayAmount and every other channel through calcPayPrice.
     */
    public static String getPayAmountLabel(PayState payState, ProductInfo selectedRecharge,
            int price, Coupon coupon) {
        if (payState == null) {
            return "";
        }
        if (payState.type == 32) {
            int formatId = ResUtils.getStringId("mpg_pay_le_coin_amount");
            int payAmount = PayChannelUtils.calcPayAmount(price,
                    selectedRecharge,
                    coupon);
            return AppContext.get().getString(
                    formatId, payAmount);
        }
        int payPrice = PayChannelUtils.calcPayPrice(price, coupon);
        return CoinFormatter.format(payPrice);
    }

    /**
     * get available rules
     *
     * @param rules all rules
     * @return filtered rules
     */
    public static List<Coupon> filterAvailableRules(List<Coupon> rules) {
        // Only coupon types 1 and 2 are kept, the two kinds calcDiscount turns into a non-zero
        // discount.
        List<Coupon> availableRules = new ArrayList<>();
        if (rules == null) {
            return availableRules;
        }
        for (Coupon rule : rules) {
            if (rule.couponType == 2
                || rule.couponType == 1) {
                availableRules.add(rule);
            }
        }
        return availableRules;
    }

    /**
     * get discount price
     *
     * @param price basic price
     * @param rule coupon
     * @return discount amount
     */
    public static float calcDiscount(int price, Coupon rule) {
        // The result is in price units. Callers convert it into coins or subtract it from the
        // price.
        if (rule == null) {
            return 0;
        }
        float discount = 0;
        // Type 1 yields the deduction amount directly as a fixed discount, independent of price.
        if (rule.couponType == 1) {
            return rule.deductionAmount;
        } else if (rule.couponType == 2) {
            if (rule.discount != 0) {
                // A type 2 discount is given in tenths of the full price, so 8 means the buyer
                // pays 80%. Example: price 500 and discount 8 give 0.1 * 2 * 500 = 100. A discount
                // value of 0 is treated as no discount.
                discount = new Double(0.1 * (10 - rule.discount) * price).floatValue();
            }
        }
        return discount;
    }

    /**
     * For le coin, the discounted coin charge is compared with the account balance. A null account
     * or too small a balance yields the recharge prompt. Other known types format the discounted
     * price into their own string, and unknown types get an empty string.
     */
    public static String getDescription(PayState payState, ProductInfo selectedRecharge, int price,
            Coupon coupon) {
        if (payState == null) {
            return "";
        }
        if (payState.type == 32) {
            long payAmount = calcPayAmount(price, selectedRecharge, coupon);
            LeCoinInfo account = PayChannelState.getInstance().channelInfo;
            if (account != null
                && account.balance >= payAmount) {
                return AppContext.get().getString(
                        ResUtils.getStringId("mpg_le_coin_pay_num"),
                        String.valueOf(payAmount));
            } else {
                return AppContext.get().getString(
                        ResUtils.getStringId("mpg_recharge_le_coin"));
            }
        } else if (payState.type == 2) {
            int amount = calcPayPrice(price, coupon);
            return AppContext.get().getString(
                    ResUtils.getStringId("mpg_wxpay_num"), CoinFormatter.format(amount));
        } else if (payState.type == 1) {
            int amount = calcPayPrice(price, coupon);
            return AppContext.get().getString(
                    ResUtils.getStringId("mpg_alipay_num"), CoinFormatter.format(amount));
        } else if (payState.type == 16) {
            int amount = calcPayPrice(price, coupon);
            return AppContext.get().getString(
                    ResUtils.getStringId("mpg_simulate_num"), CoinFormatter.format(amount));
        } else {
            return "";
        }
    }

    /**
     * These ids match the cases handled in buildPayChannels.
     */
    private static List<Integer> supportedTypes = Arrays.asList(1, 2, 32, 16);
    public static List<Integer> filterSupportedTypes(List<Integer> payTypes) {
        List<Integer> supportedPayTypes = new ArrayList<>();
        if (payTypes == null) {
            return supportedPayTypes;
        }
        for (Integer payType : payTypes) {
            // contains compares with equals, so boxed ids match by value, and null entries are
            // dropped because the list holds no null.
            if (supportedTypes.contains(payType)) {
                supportedPayTypes.add(payType);
            }
        }

        return supportedPayTypes;
    }
}
