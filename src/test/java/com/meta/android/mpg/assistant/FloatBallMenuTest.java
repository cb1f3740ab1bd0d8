/*
 * Checks the floating ball and its menu on top of AssistantEnv, which configures the game with
 * every menu row and starts the SDK for a logged-in uuid. The first test finds the ball on the
 * shell Activity and on a later one, then drags it and checks where it settles. The second opens
 * the menu, selects each row type and checks the page fragment and its arguments, then dispatches
 * event 1002 to close the menu and bring the ball back.
 */
package com.meta.android.mpg.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.meta.android.mpg.assistant.feature.floatingball.ball.FloatBall;
import com.meta.android.mpg.assistant.feature.welfare.home.WelfareFragment;
import com.meta.android.mpg.mix.D4.EventDispatcher;
import com.meta.android.mpg.mix.gamemenu.AccountMenuDialogFragment;
import com.meta.android.mpg.mix.realname2.RealNameFragment;
import com.meta.android.mpg.mix.svip.SVipHomeFragment;
import com.meta.android.mpg.testing.TestEnv;
import com.meta.android.mpg.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatBallMenuTest {

    @Test
    public void ballShowsAfterInitOnTheGameAndLaterActivities() {
        // Each test passes its own uuid, so saved account info does not carry over between tests.
        TestEnv.Shell shell = AssistantEnv.start("u-ball");
        assertNotNull(AssistantEnv.ball(shell.activity));
        // An Activity built after init gets a ball of its own, found by its context.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        FloatBall ball = AssistantEnv.ball(next);
        assertNotNull(ball);

        // dragged past the middle, it goes to the right edge, at the height it was let go
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        // Down lands 5 px inside the ball's corner; the release at x 250 is past the middle of the
        // display, which sends the ball to the right edge.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, params.x + 5, params.y + 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 250, 200, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 250, 200, 0));
        params = (WindowManager.LayoutParams) ball.getLayoutParams();
        // At the right edge, x equals the display width minus the ball's width.
        assertEquals(next.getResources().getDisplayMetrics().widthPixels - params.width, params.x);
        // 195 is the release y of 200 less the 5 px the touch began below the ball's top.
        assertEquals(195, params.y);
    }

    @Test
    public void eachMenuRowOpensItsPageAndEvent1002ClosesTheMenu() {
        TestEnv.Shell shell = AssistantEnv.start("u-menu");
        AccountMenuDialogFragment menu = AssistantEnv.openMenu(shell.activity);
        assertNotNull(menu);
        // the balls hide while the menu shows; the first row's page opens with it
        assertEquals(View.GONE, AssistantEnv.ball(shell.activity).getVisibility());
        // The first row, USER_CENTER, opens with the menu, and its page is the real-name fragment.
        assertTrue(AssistantEnv.page(menu) instanceof RealNameFragment);

        assertTrue(AssistantEnv.select(menu, "SVIP") instanceof SVipHomeFragment);
        assertTrue(AssistantEnv.select(menu, "WELFARE") instanceof WelfareFragment);
        // These three types all open a WebFragment, told apart by the menu type and the url from
        // the config.
        for (String type : new String[]{"H5", "LECOIN", "CIRCLE"}) {
            Fragment page = AssistantEnv.select(menu, type);
            assertTrue(page instanceof WebFragment);
            assertEquals(type, page.getArguments().getString("EXTRA_MENU_TYPE"));
            assertEquals(TestEnv.server().host() + "page/menu/" + type.toLowerCase() + ".html",
                    page.getArguments().getString("extra_url"));
        }
        // Returning to USER_CENTER shows the same page as on opening.
        assertTrue(AssistantEnv.select(menu, "USER_CENTER") instanceof RealNameFragment);

        // Event 1002 closes the menu and brings the hidden ball back.
        EventDispatcher.getInstance().dispatch(1002);
        TestEnv.pump(300);
        assertNull(AssistantEnv.menu(shell.activity));
        assertEquals(View.VISIBLE, AssistantEnv.ball(shell.activity).getVisibility());
    }
}
