/*
 * Binds one welfare row for items whose isCdKeyType() is true: group header, icon, name, the first
 * award's description and remaining count, then an action button. The button's look depends on
 * compactMode or on the item's activity status. The row body and the action button both carry the
 * item as their view tag and share one listener, which forwards the tap to the adapter's
 * OnItemClickListener. The static helpers keep no state and take everything from their arguments.
 * showTitle and compactMode are read on each bind, so changing them only affects rows that are
 * bound again.
 */
package com.meta.android.mpg.mix.assistant;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.account.AccountManager;
import com.meta.android.mpg.mix.DgfDGg.ListViewHolder;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DisplayUtils;
import com.meta.android.mpg.mix.util2.ImageLoader;
import com.meta.android.mpg.mix.util2.SpanTextBuilder;
import com.meta.android.mpg.mix.welfare.ActivityStatus;
import com.meta.android.mpg.mix.welfare.WelfareAward;
import com.meta.android.mpg.mix.welfare.WelfareItem;

import java.text.SimpleDateFormat;
import java.util.List;

public class CouponDelegate implements com.meta.android.mpg.mix.DGGagD.ItemViewDelegate<WelfareItem> {

    private CouponAdapter.OnItemClickListener listener;

    private boolean compactMode = false;
    private boolean showTitle;
    /**
     * Reads the item from the view tag instead of capturing it, so one listener serves every
     * recycled row. Taps are dropped when no listener was given or the tag is not a WelfareItem.
     */
    private ClickListener clickListener = new ClickListener() {
        @Override
        public void onViewClick(View v) {
            if (listener != null) {
                Object tag = v.getTag();
                if (tag instanceof WelfareItem) {
                    listener.onItemClick(v, (WelfareItem) tag);
                }
            }
        }
    };

    public CouponDelegate(CouponAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId("mpg_game_assistant_item_coupon");
    }

    @Override
    public void bindView(ListViewHolder holder, WelfareItem item, int position) {
        // The header reads as groupText followed by the count in parentheses; a null groupText is
        // concatenated as the text null.
        holder.setText(ResUtils.getId("tv_group_title"), item.groupText + " (" + item.totalCountGroup + ")");
        // The header shows only when both the adapter-wide flag and the item's own flag are true.
        holder.setVisible(ResUtils.getId("ll_parent_title"), showTitle && item.showTitle);
        // The image container is fixed at 40dp; setParentWidth only changes the layout when the
        // current width differs.
        setParentWidth(holder, DisplayUtils.dp2px(AppContext.getContext(), 40));

        // The coupon-info block is hidden for every row of this type.
        holder.getView(ResUtils.getId("ll_parent_coupon_info")).setVisibility(View.GONE);

        String imageUrl = InfoDelegate.getIconUrl(item);
        ImageLoader.loadImage((ImageView) holder.getView(ResUtils.getId("iv_img")), imageUrl,
                DisplayUtils.dp2px(AppContext.getContext(), 10),
                "mpg_ic_default_welfare_cdkey",
                "mpg_ic_default_welfare_cdkey",
                null);

        holder.setText(ResUtils.getId("tv_title"), item.name);

        List<WelfareAward> awardList = item.awardList;
        // Only the first award is shown. With no awards, both text fields are cleared so that a
        // recycled row does not keep the previous item's text.
        if (awardList != null && !awardList.isEmpty()) {
            WelfareAward award = awardList.get(0);
            holder.setText(ResUtils.getId("tv_info"), award.brieflyDescOne != null ? award.brieflyDescOne : "");
            ((TextView) holder.getView(ResUtils.getId("tv_get_status"))).setText(buildLimitText(award));
        } else {
            holder.setText(ResUtils.getId("tv_info"), "");
            holder.setText(ResUtils.getId("tv_get_status"), "");
        }

        // Compact mode always shows the plain 领取 button, whatever the item's status; otherwise the
        // button reflects the activity status.
        if (compactMode) {
            setupActionView(holder);
        } else {
            bindButtonState(holder, item);
        }
        RelativeLayout parentContent = holder.getView(ResUtils.getId("rl_parent_content"));
        // The tag must be set here, because clickListener finds the item through it.
        parentContent.setTag(item);
        parentContent.setOnClickListener(clickListener);

        TextView actionView = holder.getView(ResUtils.getId("tv_action"));
        actionView.setTag(item);
        actionView.setOnClickListener(clickListener);
    }

    /**
     * Unlimited awards get a fixed string resource. Otherwise the claimed count is totalLimit
     * minus leftLimit: total 10 and left 3 gives 剩余 3 份 已领取 7 份, with the color call placed right
     * after the left count.
     */
    public static CharSequence buildLimitText(WelfareAward award) {
        if (award.unLimited) {
            return ResUtils.getString("mpg_ck_key_not_limit");
        } else {

            return new SpanTextBuilder
                    .Builder()
                    .append("剩余 ").append(String.valueOf(award.leftLimit)).setForegroundColor(Color.parseColor("#FF7310"))
                    .append(" 份 已领取 " + (award.totalLimit - award.leftLimit) + " 份")
                    .build();
        }
    }


    /**
     * Compact-mode button: 55x27dp with an 8dp right margin. The background is orange for adult
     * accounts and grey otherwise, and does not depend on the item's status. Size, color, text and
     * weight are all reset because a recycled view may still carry the wrap-content style from
     * bindButtonState.
     */
    public static void setupActionView(ListViewHolder holder) {
        TextView actionView = holder.getView(ResUtils.getId("tv_action"));
        setButtonLayout(actionView, DisplayUtils.dp2px(AppContext.getContext(), 55), DisplayUtils.dp2px(AppContext.getContext(), 27), DisplayUtils.dp2px(AppContext.getContext(), 8));
        boolean adult = AccountManager.getInstance().isAdult();
        actionView.setTextColor(Color.parseColor("#FFFFFF"));
        actionView.setTextSize(12);
        actionView.getPaint().setFakeBoldText(false);
        actionView.setText("领取");
        if (adult) {
            actionView.setBackgroundResource(ResUtils.getDrawableId("mpg_shape_ff7210_round"));
        } else {
            actionView.setBackgroundResource(ResUtils.getDrawableId("mpg_shape_cccccc_round"));
        }
    }

    @Override
    public boolean isForViewType(WelfareItem item, int position) {
        return item.isCdKeyType();
    }

    private static String formatTime(long millis) {
        // A new formatter per call because SimpleDateFormat is not thread-safe. format(long) reads
        // the value as milliseconds, so startTime must already be in ms.
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH点");
        return formatter.format(millis);
    }

    /**
     * Casts to RelativeLayout.LayoutParams, so tv_action must be a direct child of a
     * RelativeLayout. All values are in pixels.
     */
    private static void setButtonLayout(TextView actionView, int width, int height, int marginRight) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) actionView.getLayoutParams();
        lp.height = height;
        lp.width = width;
        lp.rightMargin = marginRight;
        actionView.setLayoutParams(lp);
    }

    /**
     * Picks one button state in priority order: not started, claimable, sold out, used, got,
     * expired. leftLimit stays 0 when the item has no awards, so an item with status NOT_GET and
     * no awards is shown as sold out.
     */
    public static void bindButtonState(ListViewHolder holder, WelfareItem item) {
        int leftLimit = 0;
        if (item.awardList != null && !item.awardList.isEmpty()) {
            WelfareAward award = item.awardList.get(0);
            leftLimit = award.leftLimit;
        }


        TextView actionView = holder.getView(ResUtils.getId("tv_action"));

        // Not started: a borderless, wrap-content button with bold 10sp text, showing the
        // formatted start time on one line and 开启福利 on the next.
        if (item.activityStatus == ActivityStatus.NOT_START.getStatus()) {
            actionView.setText(formatTime(item.startTime) + "\n开启福利");
            actionView.setTextColor(Color.parseColor("#FF7210"));

            setButtonLayout(actionView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(AppContext.getContext(), 10));
            actionView.setBackgroundResource(0);
            actionView.setTextSize(10);
            actionView.getPaint().setFakeBoldText(true);
        } else if (item.canGetWelfare()) {
            //领取
            actionView.setText("领取");
            actionView.setTextColor(Color.parseColor("#FFFFFF"));
            setButtonLayout(actionView, DisplayUtils.dp2px(AppContext.getContext(), 55), DisplayUtils.dp2px(AppContext.getContext(), 27), DisplayUtils.dp2px(AppContext.getContext(), 8));
            actionView.setBackgroundResource(ResUtils.getDrawableId("mpg_shape_ff7210_round"));
            actionView.setTextSize(12);
            actionView.getPaint().setFakeBoldText(false);
        } else {
            //已领完
            if (item.activityStatus == ActivityStatus.NOT_GET.getStatus() && leftLimit == 0) {
                actionView.setText("已领完");
                actionView.setTextColor(Color.parseColor("#AAAAAA"));
                setButtonLayout(actionView, DisplayUtils.dp2px(AppContext.getContext(), 55), DisplayUtils.dp2px(AppContext.getContext(), 27), DisplayUtils.dp2px(AppContext.getContext(), 8));
                actionView.setBackgroundResource(ResUtils.getDrawableId("mpg_shape_color_dddddd_stroke_round"));
            } else if (item.hasUsed()) {
                actionView.setText("已使用");
                actionView.setTextColor(Color.parseColor("#AAAAAA"));
                setButtonLayout(actionView, DisplayUtils.dp2px(AppContext.getContext(), 55), DisplayUtils.dp2px(AppContext.getContext(), 27), DisplayUtils.dp2px(AppContext.getContext(), 8));
                actionView.setBackgroundResource(ResUtils.getDrawableId("mpg_shape_color_dddddd_stroke_round"));
            } else if (item.hasGotWelfare()) {
                actionView.setText("去使用");
                actionView.setTextColor(Color.parseColor("#FF7210"));
                setButtonLayout(actionView, DisplayUtils.dp2px(AppContext.getContext(), 55), DisplayUtils.dp2px(AppContext.getContext(), 27), DisplayUtils.dp2px(AppContext.getContext(), 8));
                actionView.setBackgroundResource(ResUtils.getDrawableId("mpg_shape_color_ff7210_stroke_round"));
            } else if (item.hasExpired()) {
                actionView.setText("已过期");
                actionView.setTextColor(Color.parseColor("#AAAAAA"));
                setButtonLayout(actionView, DisplayUtils.dp2px(AppContext.getContext(), 55), DisplayUtils.dp2px(AppContext.getContext(), 27), DisplayUtils.dp2px(AppContext.getContext(), 8));
                actionView.setBackgroundResource(ResUtils.getDrawableId("mpg_shape_color_dddddd_stroke_round"));
            } else {
                // When no state matches, the button keeps whatever text and style the recycled
                // view last had.
                return;
            }
            // Shared by the four matched branches; the early return skips it.
            actionView.setTextSize(12);
            actionView.getPaint().setFakeBoldText(false);
        }
    }


    /**
     * Skips setLayoutParams when the width already matches, which avoids requesting a layout on
     * every bind.
     */
    public static void setParentWidth(ListViewHolder holder, int width) {
        RelativeLayout parentImg = holder.getView(ResUtils.getId("rl_parent_img"));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parentImg.getLayoutParams();
        if (params.width != width) {
            params.width = width;
            parentImg.setLayoutParams(params);
        }
    }

    /**
     * Takes effect on the next bind; the delegate does not refresh visible rows itself.
     */
    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

}
