/*
 * Checks the SVIP page of the account menu for one user in two states. As a non-member, it checks
 * the recharge progress, the guide dialog and the intro link. Then the user's server record is
 * edited to make them a member, and it checks the member text, the shown code, the copy to the
 * clipboard and the chat activity that is started. The page is opened again after the edit so it
 * shows the changed record.
 */
package com.meta.android.mpg.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meta.android.mpg.backend.RealNameRoutes;
import com.meta.android.mpg.mix.gamemenu.AccountMenuDialogFragment;
import com.meta.android.mpg.testing.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SvipTest {

    private static String text(String idName) {
        // Assumes the view exists and is a TextView; a missing id fails with an exception, not an
        // assertion message.
        return ((TextView) TestEnv.find(idName)).getText().toString();
    }

    private static void openSvip(AccountMenuDialogFragment menu) {
        AssistantEnv.select(menu, "SVIP");
        // Waits up to 5000 ms for the gift row's text to appear, then pumps another 300.
        TestEnv.waitFor(() -> TestEnv.findText("金钻礼包") != null, 5000);
        TestEnv.pump(300);
    }

    @Test
    public void cardAndClaimFollowTheUsersMemberState() {
        TestEnv.Shell shell = AssistantEnv.start("u-svip");
        AccountMenuDialogFragment menu = AssistantEnv.openMenu(shell.activity);
        openSvip(menu);
        // not a member: recharge progress against the 100 yuan threshold; claiming shows the guide
        assertEquals("0/100", text("tv_progress"));
        assertTrue(text("tv_vip_desc").contains("再充值 100 元"));
        TestEnv.click(AssistantEnv.rowView("金钻礼包", "tv_action"));
        TestEnv.waitFor(() -> TestEnv.find("tv_guide_desc") != null, 3000);
        assertTrue(text("tv_guide_desc").contains("再充值 100 元"));
        TestEnv.click(TestEnv.find("tv_confirm"));

        // the intro opens the privileges page
        TestEnv.click(TestEnv.find("rl_parent_introduce"));
        WelfareTest.assertLink(AssistantEnv.page(menu), 81);

        // Edits in place the user object the routes serve, so the next load sees a member with
        // this code.
        JsonObject user = RealNameRoutes.user("u-svip");
        user.addProperty("isVip", true);
        user.addProperty("rechargeAmount", 12000);
        user.addProperty("vipCode", "VIP-777");
        openSvip(menu);
        // A member's card has no progress bar.
        assertNull(TestEnv.find("pb_svip"));
        assertEquals("您已是金钻会员，尊享专属福利", text("tv_vip_desc"));

        // a member's claim shows the code; copying it opens the service QQ chat
        TestEnv.click(AssistantEnv.rowView("金钻礼包", "tv_action"));
        TestEnv.waitFor(() -> TestEnv.find("tv_svip_code") != null, 3000);
        assertEquals("VIP-777", text("tv_svip_code"));
        // Copying both fills the clipboard and starts an activity whose data is the chat link
        // asserted below.
        TestEnv.click(TestEnv.find("tv_copy"));
        TestEnv.pump(600);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("VIP-777", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
