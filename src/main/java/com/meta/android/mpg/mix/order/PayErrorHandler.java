/*
 * Turns a payment error code into user feedback. Code 22300 opens a confirm dialog that leads to
 * real-name verification, and 12001 shows the recharge tip from the realname3 dialog. Any other
 * code just toasts the message. Both dialog cases need the activity's fragment manager, so with a
 * null activity they show nothing, while the toast path does not use the activity at all.
 */
package com.meta.android.mpg.mix.order;

import android.app.Activity;

import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.dialog.CommonDialogFragment;
import com.meta.android.mpg.mix.dialog.NoOpCallback;
import com.meta.android.mpg.mix.lifecycle2.ActivityLifecycleManager;
import com.meta.android.mpg.mix.realname.RealNameDialogFragment;
import com.meta.android.mpg.mix.util2.ToastUtils;

public class PayErrorHandler {
    public static void handle(Activity activity, int code, String message) {
        switch (code) {
            //需要实名认证
            case 22300:
                if (activity != null) {
                    showRechargeDialog(activity, message);
                }
                break;
            case 12001:
                if (activity != null) {
                    com.meta.android.mpg.mix.realname3.RealNameDialogFragment.showRechargeTips(activity.getFragmentManager(), message);
                }
                break;
            default: {
                ToastUtils.show(message);
                break;
            }

        }
    }

    /**
     * The dialog cannot be cancelled by back press or an outside touch, so one of its two buttons
     * has to close it.
     */
    private static void showRechargeDialog(Activity activity, String message) {
        CommonDialogFragment.builder()
                .setTitle("提示")
                .setMessage(message)
                .setNegativeButton(ResUtils.getString("mpg_btn_quit_recharge"), true)
                .setPositiveButton(ResUtils.getString("mpg_btn_go_auth"), true)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setUnusedFlag(false)
                .setCallback(new NoOpCallback() {
                    @Override
                    public void onPositive() {
                        // The current activity is looked up again when the button is pressed, not
                        // taken from the outer parameter, because the screen may have changed
                        // while the dialog was open. With no current activity, nothing opens.
                        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
                        if (activity != null) {
                            RealNameDialogFragment.show(activity.getFragmentManager(),
                                    RealNameAuthFrom.FROM_PAY.getFrom(), null, null);
                        }
                    }

                    @Override
                    public void onNegative() {
                    }
                }).show(activity.getFragmentManager());
    }
}
