/*
 * Binds menu entries to rows of one list layout, where each row is either the user-center avatar
 * block or an ordinary titled item. convert picks the row kind from the item's type and sizes the
 * icon containers through setSize. It pads each row through getBottomPadding, which reads the
 * adapter's item count to find the last row. VIP and adult status from the account singletons
 * choose the avatar ring and badge, and enabled chooses a normal item's color, weight and icon.
 */
package com.meta.android.mpg.mix.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.account.AccountManager;
import com.meta.android.mpg.mix.DgfDGg.SingleLayoutAdapter;
import com.meta.android.mpg.mix.DgfDGg.ListViewHolder;
import com.meta.android.mpg.mix.Ds4.MenuType;
import com.meta.android.mpg.mix.bean.MenuItem;
import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DisplayUtils;
import com.meta.android.mpg.mix.util2.ImageLoader;
import com.meta.android.mpg.mix.vip.VipChecker;

import java.util.ArrayList;
import java.util.Objects;

public class MenuAdapter extends SingleLayoutAdapter<MenuItem> {
    public MenuAdapter(Context context) {
        // The adapter starts with an empty list, so rows appear only after the base adapter's
        // items are filled; getBottomPadding reads that same items field.
        super(context, ResUtils.getLayout("mpg_menu_item"), new ArrayList<>());
    }

    @Override
    protected void convert(ListViewHolder listViewHolder, MenuItem menuItem, int position) {
        //获取item的根view
        View itemView = listViewHolder.getItemView();
        // The first row gets 9dp top padding and every other row 8dp, so the first row ends up
        // with 9dp above and 10dp below.
        if (position == 0) {
            //列表中第一个
            itemView.setPadding(0, DisplayUtils.dpToPx(AppContext.getContext(), 9.0f), 0, getBottomPadding(position));
        } else {
            itemView.setPadding(0, DisplayUtils.dpToPx(AppContext.getContext(), 8.0f), 0, getBottomPadding(position));
        }
        //左侧图标
        ImageView iconView = listViewHolder.getView(ResUtils.getId("iv_menu"));
        //左侧文字
        TextView textView = listViewHolder.getView(ResUtils.getId("tv_title"));
        //左侧图标的父view
        RelativeLayout iconParent = listViewHolder.getView(ResUtils.getId("rl_parent_menu_icon"));
        //vip图标
        ImageView vipIconView = listViewHolder.getView(ResUtils.getId("iv_svip"));
        //头像外的园
        View avatarCircle = listViewHolder.getView(ResUtils.getId("view_avatar_circle"));
        //头像的父view
        RelativeLayout avatarParent = listViewHolder.getView(ResUtils.getId("rl_parent_iv"));
        //每个元素是itemView，有两种：一个是用戶中心的自定义block，有一个是普通的menuItem
        if (Objects.equals(menuItem.type, MenuType.USER_CENTER.getType())) {
            // For the user-center row, the title is hidden and the icon shows the account avatar.
            // Objects.equals lets a null type fall through to the normal-row code instead of
            // throwing.
            textView.setVisibility(View.GONE);
            // Without VIP, the avatar fills plain 42dp boxes with no ring or badge. With VIP, the
            // icon shrinks to 40dp inside the 42dp avatar box so the ring view around it shows,
            // and the parent grows to 44 by 46dp.
            if (!VipChecker.isVip()) {
                setSize(iconView, 42, 42);
                setSize(avatarParent, 42, 42);
                avatarCircle.setVisibility(View.GONE);
                setSize(iconParent, 42, 42);
                vipIconView.setVisibility(View.GONE);
            } else {
                setSize(iconParent, 44, 46);
                setSize(iconView, 40, 40);
                avatarCircle.setVisibility(View.VISIBLE);
                vipIconView.setVisibility(View.VISIBLE);
                setSize(avatarParent, 42, 42);
                avatarCircle.setBackgroundResource(ResUtils.getDrawable(AccountManager.getInstance().isAdult() ? "mpg_shape_f5d086_round" : "mpg_shape_dcdcdc_round"));
                vipIconView.setImageResource(ResUtils.getDrawable(AccountManager.getInstance().isAdult() ? "mpg_icon_vip" : "mpg_icon_vip_gray"));
            }
            ImageLoader.load(iconView, SessionManager.getInstance().getAccount().avatar);
            // Returning here keeps the 30dp sizing and the title text from applying to this row.
            return;
        }
        // Both row kinds set the title, ring and badge visibility themselves, so a holder bound
        // first for one kind and then for the other keeps none of the earlier kind's views.
        avatarCircle.setVisibility(View.GONE);
        vipIconView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(menuItem.title);
        //普通的menuItem，根据menuItem的 enabled 属性来判断是否选中
        textView.setTextColor(Color.parseColor(menuItem.enabled ? "#ff7210" : "#A9A9A9"));
        // Enabled items are drawn orange and fake-bold, disabled ones gray at normal weight.
        textView.getPaint().setFakeBoldText(menuItem.enabled);
        //设置普通menuItem图标的size为30dp
        setSize(iconParent, 30, 30);
        setSize(avatarParent, 30, 30);
        setSize(iconView, 30, 30);
        // A positive iconRes selects local resources; otherwise the icon is loaded from
        // iconSelected or icon.
        if (menuItem.iconRes > 0) {
            //如果自定义了menu图标，就使用自定义的图标
            if (menuItem.enabled) {
                //选中了这个menuItem，就显示选中时的图标，否则就显示本来的图标
                iconView.setImageResource(menuItem.iconSelectedRes);
                return;
            } else {
                iconView.setImageResource(menuItem.iconRes);
                return;
            }
        }
        //如果没有自定义menu图标，就按图片地址加载
        ImageLoader.load(iconView, menuItem.enabled ? menuItem.iconSelected : menuItem.icon, 0, null, null, null);
    }

    /**
     * Returns the bottom padding in px: 10dp for position 0, 25dp for the last position, 8dp
     * otherwise. With 5 items, position 4 gets 25dp and position 2 gets 8dp. With a single item,
     * position 0 matches the first check and gets 10dp. A null list gives size 0, so size - 1 is
     * -1 and no position counts as last.
     */
    private int getBottomPadding(int position) {
        int paddingDp;
        //一共有多少个menu
        int size = this.items == null ? 0 : this.items.size();
        if (position == 0) {
            paddingDp = 10;
        } else if (position == size - 1) {
            //最后一个item
            paddingDp = 25;
        } else {
            paddingDp = 8;
        }
        return DisplayUtils.dpToPx(AppContext.getContext(), paddingDp);
    }

    //设置view的宽高
    private void setSize(View view, int width, int height) {
        // The cast needs RelativeLayout.LayoutParams, so the view must sit in a RelativeLayout or
        // this throws ClassCastException. Sizes arrive in dp and are converted to px, and
        // setLayoutParams applies them.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = DisplayUtils.dpToPx(AppContext.getContext(), width);
        layoutParams.height = DisplayUtils.dpToPx(AppContext.getContext(), height);
        view.setLayoutParams(layoutParams);
    }
}
