/*
 * Tests the welfare page of the account menu. The claim test walks the gates in order: without a
 * real name the claim opens the real-name dialog. Once the name is set it opens a three-word
 * captcha, a wrong tap order is refused and replaced, and the right order claims the gift. A
 * further click then copies the cd-key and closes the menu. The pages test checks where each row
 * and shortcut leads and that a group tab filters the rows. assertLink is shared with SvipTest for
 * web pages opened inside the menu.
 */
package com.meta.android.mpg.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.feature.realname.RealNameManager;
import com.meta.android.mpg.backend.AssistantRoutes;
import com.meta.android.mpg.foundation.view.captcha.WordImageView;
import com.meta.android.mpg.mix.gamemenu.AccountMenuDialogFragment;
import com.meta.android.mpg.mix.util2.DisplayUtils;
import com.meta.android.mpg.testing.TestEnv;
import com.meta.android.mpg.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelfareTest {

    private static AccountMenuDialogFragment openWelfare(TestEnv.Shell shell) {
        // Opens the menu, selects the welfare tab and waits up to 5000 ms for the first gift row
        // to load.
        AccountMenuDialogFragment menu = AssistantEnv.openMenu(shell.activity);
        AssistantEnv.select(menu, "WELFARE");
        TestEnv.waitFor(() -> TestEnv.findText("新手礼包") != null, 5000);
        return menu;
    }

    /** Taps the captcha's picture at these centres (in picture pixels, which it lays out as dp). */
    private static void tap(int[][] points) {
        WordImageView view = TestEnv.find("word_image_view");
        for (int[] point : points) {
            float x = DisplayUtils.dp2px(view.getContext(), point[0]);
            float y = DisplayUtils.dp2px(view.getContext(), point[1]);
            // Only a down event is sent for each point, with no up. The points go in the order
            // given, which the claim test varies.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        }
        TestEnv.pump(500);
    }

    @Test
    public void claimNeedsRealNameAndTheCaptchaThenTheCdKeyIsCopied() {
        TestEnv.Shell shell = AssistantEnv.start("u-claim");
        AccountMenuDialogFragment menu = openWelfare(shell);
        // every group's items under the "all" tab
        assertNotNull(TestEnv.findText("5元代金券"));
        assertNotNull(TestEnv.findText("周末活动"));

        TestEnv.click(AssistantEnv.rowView("新手礼包", "tv_action"));
        // no real name yet: the real-name dialog opens, no captcha
        Fragment welfare = AssistantEnv.page(menu);
        // The dialog is a child fragment of the welfare page and is looked up by its tag.
        TestEnv.waitFor(() -> welfare.getChildFragmentManager().findFragmentByTag("RealNameDialogFragment") != null, 3000);
        assertNotNull(welfare.getChildFragmentManager().findFragmentByTag("RealNameDialogFragment"));
        // No captcha may appear before the real name is set.
        assertNull(TestEnv.find("word_image_view"));

        // Authenticates through the manager directly and ignores the result callback; the test
        // relies only on the state after the pump.
        RealNameManager.getInstance().realNameAuth("110101199003071233", "张三", result -> { });
        TestEnv.pump(1000);
        TestEnv.click(AssistantEnv.rowView("新手礼包", "tv_action"));
        // Waits until the prompt shows all three characters, which matches the three answer points
        // tapped below.
        TestEnv.waitFor(() -> TestEnv.find("tv_captcha_words") != null
                && ((TextView) TestEnv.find("tv_captcha_words")).length() == 3, 5000);

        // the right words in the wrong order are refused, and a new captcha comes
        int[][] answer = AssistantRoutes.lastCaptchaAnswer();
        // The right answer points in reverse order: third, second, first.
        tap(new int[][]{answer[2], answer[1], answer[0]});
        // Compares references, not values. A new captcha brings a new answer array, so this waits
        // for the refresh.
        TestEnv.waitFor(() -> AssistantRoutes.lastCaptchaAnswer() != answer, 5000);
        assertEquals("验证失败，请重试", ShadowToast.getTextOfLatestToast());
        // After the refusal the row still shows its unclaimed label.
        assertEquals("领取", ((TextView) AssistantEnv.rowView("新手礼包", "tv_action")).getText().toString());

        // The right points in the right order.
        tap(AssistantRoutes.lastCaptchaAnswer());
        TestEnv.waitFor(() -> "去使用".equals(((TextView) AssistantEnv.rowView("新手礼包", "tv_action")).getText().toString()), 5000);
        // The captcha closes once the claim succeeds and the row label changes.
        assertNull(TestEnv.find("word_image_view"));

        // the claimed cd-key is copied and the menu closes
        TestEnv.click(AssistantEnv.rowView("新手礼包", "tv_action"));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the CDK prefix is checked, not the whole key.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("CDK"));
        // The menu must be gone after the copy.
        assertNull(AssistantEnv.menu(shell.activity));
    }

    @Test
    public void rowsOpenTheirDetailPagesAndShortcutsOpenMyGiftsAndCoupons() {
        TestEnv.Shell shell = AssistantEnv.start("u-pages");
        AccountMenuDialogFragment menu = openWelfare(shell);
        // The prefix of each detail URL; the row's id and source=sdk are appended, so id W2 gives
        // host + "page/welfare/detail.html?id=W2&source=sdk".
        String page = TestEnv.server().host() + "page/welfare/detail.html?id=";

        TestEnv.click(AssistantEnv.rowView("新手礼包", "rl_parent_content"));
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(page + "W2&source=sdk", detail.getStringExtra("extra_string_url"));
        TestEnv.click(AssistantEnv.rowView("周末活动", "rl_parent_content"));
        assertEquals(page + "W3&source=sdk",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("extra_string_url"));
        // a coupon has no page
        TestEnv.click(AssistantEnv.rowView("5元代金券", "rl_parent_content"));
        // No activity is started for the coupon row.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // a group's tab shows that group's items only
        TestEnv.click(((ViewGroup) TestEnv.find("ll_tab")).getChildAt(2));
        assertNull(TestEnv.findText("新手礼包"));
        assertNotNull(TestEnv.findText("周末活动"));

        // The gift shortcut replaces the welfare page with the web page for link 61. That is why
        // welfare is selected again before the coupon shortcut can be found.
        TestEnv.click(TestEnv.find("rl_parent_gift_bg"));
        assertLink(AssistantEnv.page(menu), 61);
        AssistantEnv.select(menu, "WELFARE");
        TestEnv.waitFor(() -> TestEnv.find("rl_parent_coupon") != null, 5000);
        TestEnv.click(TestEnv.find("rl_parent_coupon"));
        assertLink(AssistantEnv.page(menu), 76);
    }

    static void assertLink(Fragment page, int code) {
        assertTrue(page instanceof WebFragment);
        // For example, code 61 expects host + "page/link/61.html" in the extra_url argument.
        assertEquals(TestEnv.server().host() + "page/link/" + code + ".html", page.getArguments().getString("extra_url"));
    }
}
