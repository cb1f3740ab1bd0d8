/*
 * Renders a link-type WelfareItem as a list row with an icon, name, activity description, a
 * coloured status label and an optional group header. The public static helpers getIconUrl,
 * getStatusTextId and getStatusColor turn the item's icon fields and activityStatus into the
 * values bindView displays. A tap on the row body passes the item, stored as that view's tag, to
 * the OnItemClickListener.
 */
package com.meta.android.mpg.mix.assistant;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.DGGagD.ItemViewDelegate;
import com.meta.android.mpg.mix.DgfDGg.ListViewHolder;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.mix.welfare.ActivityStatus;
import com.meta.android.mpg.mix.welfare.WelfareItem;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.ImageLoader;

public class InfoDelegate implements ItemViewDelegate<WelfareItem> {
    private CouponAdapter.OnItemClickListener listener;

    /**
     * Defaults to false, so headers stay hidden; a header shows only when this flag and
     * item.showTitle are both true.
     */
    private boolean titleEnabled;

    public InfoDelegate(CouponAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId("mpg_game_assistant_item_link");
    }

    @Override
    public boolean isForViewType(WelfareItem item, int position) {
        return item.isLinkType();
    }

    @Override
    public void bindView(ListViewHolder holder, WelfareItem item, int position) {
        String iconUrl = getIconUrl(item);
        holder.setText(ResUtils.getId("tv_group_title"), item.groupText + " (" + item.totalCountGroup + ")");
        holder.setVisible(ResUtils.getId("ll_parent_title"), titleEnabled && item.showTitle);
        ImageLoader.loadRoundImage((ImageView) holder.getView(ResUtils.getId("iv_img")), iconUrl, 8);
        // Null or empty names and descriptions are written as empty strings.
        holder.setText(ResUtils.getId("tv_title"), TextUtils.isEmpty(item.name) ? "" : item.name);
        holder.setText(ResUtils.getId("tv_time"), TextUtils.isEmpty(item.actDesc) ? "" : item.actDesc);
        int statusTextId = getStatusTextId(item.activityStatus);
        // Only a positive resource id is looked up, so the -1 returned for not-started activities,
        // or a 0 id, clears the status text.
        if (statusTextId > 0) {
            holder.setText(ResUtils.getId("tv_status"), AppContext.getContext().getString(statusTextId));
        } else {
            holder.setText(ResUtils.getId("tv_status"), "");
        }
        holder.setTextColor(ResUtils.getId("tv_status"), getStatusColor(item.activityStatus));

        holder.getView(ResUtils.getId("rl_parent_content")).setTag(item);
        holder.setOnClickListener(ResUtils.getId("rl_parent_content"), clickListener);
    }

    /**
     * Uses the item's own icon first and falls back to the first award's iconUrl. It returns an
     * empty string rather than null when neither is set.
     */
    public static String getIconUrl(WelfareItem item){
        String iconUrl = "";
        if (!TextUtils.isEmpty(item.icon)) {
            iconUrl = item.icon;
        } else {
            if (item.awardList != null && !item.awardList.isEmpty()){
                if (item.awardList.get(0).iconUrl != null) {
                    iconUrl = item.awardList.get(0).iconUrl;
                }
            }
        }
        return iconUrl;
    }

    /**
     * Returns -1 for not-started activities and the under-way string for claimed or unclaimed
     * ones. Every other value, including unknown ones, maps to the ended string.
     */
    public static int getStatusTextId(int activityStatus){
        int statusId = 0;
        if (activityStatus == ActivityStatus.NOT_START.getStatus()){
            statusId = -1;
        } else if (activityStatus == ActivityStatus.HAS_GET.getStatus()
                || activityStatus == ActivityStatus.NOT_GET.getStatus()){
            statusId = ResUtils.getStringId("mpg_under_way");
        } else {
            statusId = ResUtils.getStringId("mpg_already_end");
        }
        return statusId;
    }

    /**
     * Claimed and unclaimed activities get orange #FF7310; not-started, ended and unknown statuses
     * are grey #AAAAAA.
     */
    public static int getStatusColor(int activityStatus){
        String color = "#AAAAAA";
        if (activityStatus == ActivityStatus.HAS_GET.getStatus()
                || activityStatus == ActivityStatus.NOT_GET.getStatus()){
            color = "#FF7310";
        }
        return Color.parseColor(color);
    }

    public void setTitleEnabled(boolean titleEnabled) {
        this.titleEnabled = titleEnabled;
    }

    private ClickListener clickListener = new ClickListener() {
        @Override
        public void onViewClick(View view) {
            // The tap is ignored when no listener was supplied or when the tag is not a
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
