package com.meta.android.mpg.assistant;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meta.android.mpg.assistant.feature.floatingball.ball.FloatBall;
import com.meta.android.mpg.backend.InitRoutes;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.account.AccountApi;
import com.meta.android.mpg.mix.bean.MenuItem;
import com.meta.android.mpg.mix.gamemenu.AccountMenuDialogFragment;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.testing.TestEnv;

/**
 * The assistant's test setup: the game's config turns the ball on with every menu row, SVIP and
 * the sub-page links; a user logged in as a finished login leaves it; the ball, the menu and its
 * pages as a user reaches them.
 */
final class AssistantEnv {
    private AssistantEnv() {
    }

    /** A started game with the ball on, for a user logged in under this uuid. */
    static TestEnv.Shell start(String uuid) {
        // Every page URL is built on the server's host, so pages load from it.
        String host = TestEnv.server().host();
        JsonObject game = InitRoutes.game(TestEnv.APP_KEY);
        game.addProperty("floatingBallToggle", true);
        JsonArray menu = new JsonArray();
        // Every menu type is listed, so select can reach each one.
        for (String type : new String[]{"USER_CENTER", "SVIP", "WELFARE", "H5", "LECOIN", "CIRCLE"}) {
            JsonObject item = new JsonObject();
            item.addProperty("type", type);
            item.addProperty("title", type.toLowerCase());
            item.addProperty("url", host + "page/menu/" + type.toLowerCase() + ".html");
            menu.add(item);
        }
        game.add("menuList", menu);
        JsonObject svip = new JsonObject();
        svip.addProperty("enable", true);
        svip.addProperty("threshold", 10000);
        svip.addProperty("qq", "800012345");
        game.add("svip", svip);
        JsonArray links = new JsonArray();
        // Each link's URL carries its own code.
        for (int code : new int[]{61, 76, 81}) {
            JsonObject link = new JsonObject();
            link.addProperty("code", code);
            link.addProperty("title", "link" + code);
            link.addProperty("url", host + "page/link/" + code + ".html");
            links.add(link);
        }
        game.add("h5Links", links);

        TestEnv.Shell shell = TestEnv.started();
        TestEnv.waitFor(() -> ball(shell.activity) != null, 10000);
        // Called so the singleton exists before the account is saved.
        SessionManager.getInstance();
        AccountInfo account = new AccountInfo();
        account.uuid = uuid;
        account.username = "玩家" + uuid;
        // Marked logged in, as a finished login leaves it, without going through the login panel.
        account.loggedIn = true;
        AccountApi.getInstance().saveAccountInfo(account);
        return shell;
    }

    static FloatBall ball(Activity activity) {
        for (View view : TestEnv.windows()) {
            // Balls of earlier activities may still be in the windows; the context match picks
            // this activity's one.
            if (view instanceof FloatBall && view.getContext() == activity) {
                return (FloatBall) view;
            }
        }
        return null;
    }

    static AccountMenuDialogFragment menu(Activity activity) {
        return (AccountMenuDialogFragment) activity.getFragmentManager().findFragmentByTag("AccountMenuDialogFragment");
    }

    /** Taps the ball and returns the menu it opens. */
    static AccountMenuDialogFragment openMenu(Activity activity) {
        TestEnv.click(ball(activity));
        // Waits for the fragment's view, since select reads lv_menu from it.
        TestEnv.waitFor(() -> menu(activity) != null && menu(activity).getView() != null, 3000);
        return menu(activity);
    }

    /** Taps the menu row of this type and returns the page it shows. */
    static Fragment select(AccountMenuDialogFragment menu, String type) {
        ListView list = (ListView) ResUtils.findView(menu.getView(), "lv_menu");
        for (int i = 0; i < list.getCount(); i++) {
            // Taps every row of this type, not only the first; the page is read after the pump.
            if (type.equals(((MenuItem) list.getItemAtPosition(i)).type)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        TestEnv.pump(300);
        return page(menu);
    }

    static Fragment page(AccountMenuDialogFragment menu) {
        // The page is the child fragment placed in fl_menu_content.
        return menu.getChildFragmentManager().findFragmentById(ResUtils.getViewId("fl_menu_content"));
    }

    /** The shown row (in any window) whose text contains this, its view with the given id. */
    static View rowView(String text, String idName) {
        View view = TestEnv.findText(text);
        // Climbs from the text up to the first ancestor that holds the id; null if no ancestor
        // does.
        while (view != null && view.findViewById(ResUtils.getViewId(idName)) == null) {
            view = (View) view.getParent();
        }
        return view == null ? null : view.findViewById(ResUtils.getViewId(idName));
    }
}
