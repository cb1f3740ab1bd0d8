/*
 * Shows a full-height menu docked at the start edge; its list is built from the init config, and
 * its right side is a child fragment area, fl_menu_content. Choosing a row clears any sub-pages
 * and swaps in that row's page. Pages call back through onSwitchPage to push a web sub-page onto
 * the child back stack or to go back. From onCreate to onDismiss the dialog listens for event 1002
 * and keeps the floating balls hidden, undoing both when it closes.
 */
package com.meta.android.mpg.mix.gamemenu;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meta.android.mpg.assistant.feature.welfare.home.WelfareFragment;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.D4.EventDispatcher;
import com.meta.android.mpg.mix.Ds4.MenuType;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.bean.InitConfig;
import com.meta.android.mpg.mix.bean.LinkItem;
import com.meta.android.mpg.mix.bean.MenuItem;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.dialog.BaseDialogFragment;
import com.meta.android.mpg.mix.event.Event;
import com.meta.android.mpg.mix.event.EventListener;
import com.meta.android.mpg.mix.floatball.FloatBallManager;
import com.meta.android.mpg.mix.menu.MenuAdapter;
import com.meta.android.mpg.mix.page.ParentFragmentListener;
import com.meta.android.mpg.mix.realname2.RealNameFragment;
import com.meta.android.mpg.mix.svip.SVipHomeFragment;
import com.meta.android.mpg.mix.vip.VipChecker;
import com.meta.android.mpg.web.WebFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu the floating ball opens: the rows of InitConfig.menuList on the left, the chosen row's
 * page on the right. Pages ask for their sub-pages (my coupons, my gifts, the SVIP privileges) and
 * for going back through {@link ParentFragmentListener}; event 1002 closes the menu.
 */
public class AccountMenuDialogFragment extends BaseDialogFragment implements ParentFragmentListener {
    private static final String TAG = "AccountMenuDialogFragment";

    private MenuAdapter menuAdapter;
    private MenuType currentType;

    /**
     * Kept in a field so the same instance given to register in onCreate can be passed to
     * unregister in onDismiss.
     */
    private final EventListener closeListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            dismiss();
        }
    };

    /**
     * Opens the menu over this activity; the balls hide while it shows.
     */
    public static void show(Activity activity) {
        // A missing or finishing activity gets no menu, and the balls are left as they are.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AccountMenuDialogFragment().show(activity.getFragmentManager(), TAG);
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId("mpg_dialog_account_menu");
    }

    @Override
    protected int getWidth() {
        return clampWidth(480);
    }

    @Override
    protected int getLayoutHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getGravity() {
        return Gravity.START;
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventDispatcher.getInstance().register(1002, closeListener);
        FloatBallManager.getInstance().hideBalls();
    }

    @Override
    protected void onViewReady() {
        ListView listView = (ListView) ResUtils.findView(getView(), "lv_menu");
        menuAdapter = new MenuAdapter(getActivity());
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectMenu(menuAdapter.getItem(position));
            }
        });
        menuAdapter.setData(buildMenuList());
    }

    @Override
    protected void onFirstCreated() {
        // menuAdapter is created in onViewReady, so this needs that to have run first; the first
        // row is opened, and an empty list leaves the content area blank.
        if (!menuAdapter.getData().isEmpty()) {
            selectMenu(menuAdapter.getData().get(0));
        }
    }

    /**
     * The config's rows that have a page here; the SVIP row only while the game has SVIP.
     */
    private List<MenuItem> buildMenuList() {
        List<MenuItem> items = new ArrayList<>();
        InitConfig config = SdkCore.getInstance().getInitConfig();
        if (config == null || config.menuList == null) {
            return items;
        }
        for (MenuItem item : config.menuList) {
            MenuType type = MenuType.getMenuType(item.type);
            // Rows whose type MenuType doesn't know and FREE_SKIN rows are dropped; S_VIP is kept
            // only if VipChecker.isVip() is true when the list is built, so a later change is not
            // picked up by this list.
            if (type != null && type != MenuType.FREE_SKIN && (type != MenuType.S_VIP || VipChecker.isVip())) {
                items.add(item);
            }
        }
        return items;
    }

    private void selectMenu(MenuItem item) {
        IntermodalEvents.reportFloatingMenuClick(item.title);
        for (MenuItem menuItem : menuAdapter.getData()) {
            // Compared by identity, so exactly the chosen row is enabled and every other row is
            // disabled.
            menuItem.enabled = menuItem == item;
        }
        menuAdapter.notifyDataSetChanged();
        currentType = MenuType.getMenuType(item.type);
        Fragment page;
        // currentType is non-null here because buildMenuList dropped rows with unknown types;
        // every type without its own case opens the row's url in a WebFragment.
        switch (currentType) {
            case USER_CENTER:
                page = RealNameFragment.newInstance();
                break;
            case S_VIP:
                page = SVipHomeFragment.newInstance();
                break;
            case WELFARE:
                page = WelfareFragment.newInstance();
                break;
            default:
                page = WebFragment.newInstance(item.url, item.title, item.type);
                break;
        }
        FragmentManager fm = getChildFragmentManager();
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE clears the whole child back stack,
        // so a sub-page from the previous row doesn't stay behind the new page.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.beginTransaction().replace(ResUtils.getViewId("fl_menu_content"), page).commitAllowingStateLoss();
    }

    /** Redraws the rows, e.g. the avatar's SVIP ring once the member state is known. */
    public void refreshMenu() {
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On a sub-page any request means back. Else 2 is back on the user centre, which closes the
     * menu; 101 opens my coupons; 100 opens the SVIP privileges on the SVIP page, my gifts
     * elsewhere.
     */
    @Override
    public void onSwitchPage(int page, Bundle extras) {
        FragmentManager fm = getChildFragmentManager();
        // The back-stack check comes first, so even page 2 on a sub-page only pops it rather than
        // closing the menu.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return;
        }
        if (page == 2) {
            dismiss();
            return;
        }
        // Example: 101 always looks up 76; 100 while on the S_VIP row looks up 81; 100 on the
        // welfare row, or any other number, looks up 61.
        int code = page == 101 ? 76 : currentType == MenuType.S_VIP ? 81 : 61;
        LinkItem link = SdkCore.getInstance().getRegistry().getItem(code);
        // A code the registry doesn't hold leaves the page as it is; addToBackStack makes the next
        // request pop this sub-page.
        if (link != null) {
            fm.beginTransaction()
                    .replace(ResUtils.getViewId("fl_menu_content"), WebFragment.newInstanceForKind(link.url, null, link.title))
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Undoes onCreate: stops listening for 1002, so a later event can't dismiss a closed
        // dialog, and brings back the current ball.
        EventDispatcher.getInstance().unregister(1002, closeListener);
        FloatBallManager.getInstance().restoreCurrentBall();
    }
}
