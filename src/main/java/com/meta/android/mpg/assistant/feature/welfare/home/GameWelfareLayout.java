/*
 * Shows welfare items in a ListView under a row of filter tabs, and turns item clicks into either
 * a web page or a claim or view callback. setWelfareData flattens the groups into allWelfares,
 * tags each item with its group name, builds one tab per group plus a leading all tab, and resets
 * the selection to that all tab. A tab click stores the tab's name in selectedTab, restyles every
 * tab and refills the adapter with the matching items. Views are looked up through ResUtils by
 * resource name, so the inflated layouts must contain those ids.
 */
package com.meta.android.mpg.assistant.feature.welfare.home;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.welfare.WelfareJoinData;
import com.meta.android.mpg.mix.welfare.WelfareAward;
import com.meta.android.mpg.mix.welfare.WelfareGroup;
import com.meta.android.mpg.mix.welfare.WelfareItem;
import com.meta.android.mpg.mix.assistant.CouponAdapter;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.mix.gamemenu.UrlParamAppender;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DisplayUtils;
import com.meta.android.mpg.web.MpgWebActivity;

import java.util.ArrayList;
import java.util.List;

public class GameWelfareLayout extends LinearLayout {
    private CouponAdapter couponAdapter;
    private ListView listView;
    private LinearLayout tabContainer;
    private WelfareActionListener actionCallback;
    /**
     * Localized label of the unfiltered tab. When selectedTab holds this value, no filter is
     * applied.
     */
    private String allTabText;
    /**
     * Every item from all groups, in group order. Each tab filter reads from this list.
     */
    private List<WelfareItem> allWelfares = new ArrayList<>();
    private List<TabInfo> tabs = new ArrayList<>();
    /**
     * Name of the chosen tab. It is compared by string equality with tab tags and with item group
     * names.
     */
    private String selectedTab;

    public GameWelfareLayout(Context context) {
        super(context);
        init(context);
    }

    public GameWelfareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GameWelfareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        allTabText = ResUtils.getString("mpg_all");
        selectedTab = allTabText;
        // Inflates into this layout itself, so ll_tab and list_view are found as its own children.
        LayoutInflater.from(context).inflate(ResUtils.getLayoutId("mpg_game_assistant_layout_game_welfare"), this);
        tabContainer = findViewById(ResUtils.getViewId("ll_tab"));
        listView = findViewById(ResUtils.getViewId("list_view"));
        // Clicks on the row body open a link and clicks on the action button claim or view. Clicks
        // on any other view are ignored.
        couponAdapter = new CouponAdapter(getContext(), new CouponAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, WelfareItem coupon) {
                if (view.getId() == ResUtils.getViewId("rl_parent_content")) {
                    openWelfareLink(coupon);
                } else if (view.getId() == ResUtils.getViewId("tv_action")) {
                    handleWelfareAction(coupon);
                }
            }
        });
        listView.setAdapter(couponAdapter);
    }

    public void setOnActionCallback(WelfareActionListener actionCallback) {
        this.actionCallback = actionCallback;
    }

    public void setWelfareData(List<WelfareGroup> groups) {
        // The order matters. Groups are loaded before buildTabs reads tabs, and selectedTab is
        // reset before tabs are styled and the list is filtered, so a selection from old data
        // never carries over.
        loadWelfareGroups(groups);
        selectedTab = allTabText;
        buildTabs();
        refreshList();
    }

    public void updateWelfareJoinData(String activityId, WelfareJoinData data) {
        WelfareItem targetCoupon = null;
        // Searches the adapter's data rather than allWelfares and takes the first item with that
        // activityId. If nothing matches, nothing is updated or redrawn.
        for (WelfareItem item : couponAdapter.getData()) {
            if (item.activityId != null && item.activityId.equals(activityId)) {
                targetCoupon = item;
                break;
            }
        }
        if (targetCoupon != null) {
            targetCoupon.updateJoinData(data);
            couponAdapter.notifyDataSetChanged();
        }
    }

    public void setFromVipWelfare(boolean fromVipWelfare) {
        if (couponAdapter != null) {
            couponAdapter.setCompactMode(fromVipWelfare);
        }
    }

    private static class TabInfo {
        public String name;

        public TabInfo(String name) {
            this.name = name;
        }
    }

    private LinearLayout.LayoutParams getTabItemLayoutParam() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height = DisplayUtils.dp2px(AppContext.get(), 36.0F);
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        return params;
    }

    private View createTabView(String name) {
        View tabView = LayoutInflater.from(getContext()).inflate(ResUtils.getLayoutId("mpg_item_tab_welfare"), null);
        TextView tabContent = tabView.findViewById(ResUtils.getViewId("tv_tab_content"));
        View indicatorView = tabView.findViewById(ResUtils.getViewId("view_indicator"));
        tabContent.setText(name);
        tabView.setOnClickListener(tabClickListener);
        // The tag holds the tab name, which the click listener and updateAllTabStyles read back to
        // tell which tab a view is.
        tabView.setTag(name);
        updateTabStyle(tabContent, indicatorView, name);
        return tabView;
    }

    private void buildTabs() {
        // Old tab views are cleared first. With no groups, tabs is empty and the row is left
        // blank.
        tabContainer.removeAllViews();
        for (TabInfo groupInfo : tabs) {
            View itemTabView = createTabView(groupInfo.name);
            tabContainer.addView(itemTabView, getTabItemLayoutParam());
        }
    }

    private void updateTabStyle(TextView tvContent, View indicatorView, String tag) {
        // A tab counts as selected when its name equals selectedTab, so two groups with the same
        // name are highlighted together. A selected tab gets the first color, bold text and a
        // visible indicator; any other tab gets grey text and no indicator.
        boolean isSelect = selectedTab != null && selectedTab.equals(tag);
        int textColor = isSelect ? Color.parseColor("#FF7210") : Color.parseColor("#999999");
        tvContent.setTextColor(textColor);
        tvContent.getPaint().setFakeBoldText(isSelect);
        indicatorView.setVisibility(isSelect ? VISIBLE : GONE);
    }

    private void loadWelfareGroups(List<WelfareGroup> groups) {
        allWelfares.clear();
        tabs.clear();
        // Null or empty input leaves both lists empty, and not even the all tab is added.
        if (groups == null || groups.isEmpty()) {
            return;
        }
        tabs.add(new TabInfo(allTabText));
        for (WelfareGroup group : groups) {
            // Every group gets a tab, even one with no items, whose filter then shows an empty
            // list.
            tabs.add(new TabInfo(group.groupName));
            List<WelfareItem> welfares = group.items;
            if (welfares == null || welfares.isEmpty()) {
                continue;
            }
            int welfareCount = welfares.size();
            // This per-item data lets the adapter draw group headers. For a group of 3 items, only
            // the first gets showTitle true, and all three get totalCountGroup 3 and the group's
            // name.
            for (int i = 0; i < welfareCount; i++) {
                WelfareItem welfare = welfares.get(i);
                welfare.groupText = group.groupName;
                welfare.showTitle = i == 0;
                welfare.totalCountGroup = welfareCount;
                allWelfares.add(welfare);
            }
        }
    }

    private boolean isActionable(WelfareItem welfare) {
        // && binds tighter than ||, so an item is actionable if it can be claimed, or if it was
        // claimed and not yet used.
        return welfare.canGetWelfare() || welfare.hasGotWelfare() && !welfare.hasUsed();
    }

    // tab 点击监听
    private ClickListener tabClickListener = new ClickListener() {
        // Ignores views without a tag and clicks on the tab that is already selected, which skips
        // a needless restyle and adapter refill.
        @Override
        public void onViewClick(View v) {
            String clickTag = (String) v.getTag();
            if (clickTag == null || clickTag.equals(selectedTab)) {
                return;
            }
            selectedTab = clickTag;
            updateAllTabStyles();
            refreshList();
        }
    };

    private void updateAllTabStyles() {
        int childCount = tabContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Restyles each existing tab in place from its tag instead of rebuilding the row.
            View tabView = tabContainer.getChildAt(i);
            String tag = (String) tabView.getTag();
            TextView tvContent = tabView.findViewById(ResUtils.getViewId("tv_tab_content"));
            View indicatorView = tabView.findViewById(ResUtils.getViewId("view_indicator"));
            updateTabStyle(tvContent, indicatorView, tag);
        }
    }

    private void openWelfareLink(WelfareItem welfare) {
        // Coupon items open nothing. Link items use jumpUrl, and any other type uses the first
        // award's detail URL. When no URL results, the click does nothing.
        if (welfare.isCouponType()) {
            return;
        }
        String url = null;
        if (welfare.isLinkType()) {
            url = welfare.jumpUrl;
        } else {
            List<WelfareAward> goodsList = welfare.awardList;
            if (goodsList != null && !goodsList.isEmpty()) {
                url = welfare.awardList.get(0).awardDetailUrl;
            }
        }
        if (!TextUtils.isEmpty(url)) {
            MpgWebActivity.start(getContext(), UrlParamAppender.appendSource(url), "");
        }
    }

    private void refreshList() {
        // Group titles are shown only on the all tab; in a filtered tab every item belongs to one
        // group.
        couponAdapter.setShowTitle(selectedTab != null && selectedTab.equals(allTabText));
        couponAdapter.setData(getShowWelfareList());
    }

    private void handleWelfareAction(WelfareItem welfare) {
        if (!isActionable(welfare)) {
            return;
        }
        // Claimable wins: an item that reports both claimable and claimed triggers only
        // onWelfareClaim. Without a registered callback, the click is dropped.
        if (welfare.canGetWelfare() && actionCallback != null) {
            actionCallback.onWelfareClaim(welfare);
        } else if (welfare.hasGotWelfare() && actionCallback != null) {
            actionCallback.onWelfareView(welfare);
        }
    }

    private List<WelfareItem> getShowWelfareList() {
        // Builds a new list on each call, holding the same item objects as allWelfares. A group
        // tab keeps, in allWelfares order, the items whose groupText equals the tab name.
        List<WelfareItem> showWelfares = new ArrayList<>();
        if (allTabText.equals(selectedTab)) {
            showWelfares.addAll(allWelfares);
        } else {
            for (WelfareItem welfare : allWelfares) {
                if (welfare.groupText != null && welfare.groupText.equals(selectedTab)) {
                    showWelfares.add(welfare);
                }
            }
        }
        return showWelfares;
    }

    public interface WelfareActionListener {
        void onWelfareClaim(WelfareItem welfare);

        void onWelfareView(WelfareItem welfare);
    }
}
