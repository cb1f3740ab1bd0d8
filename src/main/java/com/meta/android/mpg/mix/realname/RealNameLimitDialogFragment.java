/*
 * Dialog shown when a player is blocked by real-name limits. show() creates the fragment, sets its
 * callbacks and message, and displays it. onViewReady binds three views: switching account
 * dismisses the dialog and starts a new login, while quitting clears the session and fails the
 * login callback. The message comes from the caller, or a built-in notice when none is given, and
 * switching is hidden in the sandbox. In the sandbox a real-name receiver is registered in
 * onCreate and unregistered in onDestroy, so a successful verification reaches verifiedCallback.
 */
package com.meta.android.mpg.mix.realname;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.feature.realname.RealNameReceiver;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.host.HostEnvironmentProvider;
import com.meta.android.mpg.mix.dialog.BaseDialogFragment;
import com.meta.android.mpg.mix.login.LoginManager;
import com.meta.android.mpg.mix.util2.DisplayUtils;
import com.meta.android.mpg.mix.util2.SessionHelper;
import com.meta.android.mpg.mix.util2.SpanTextBuilder;

public class RealNameLimitDialogFragment extends BaseDialogFragment {

    /**
     * Set directly by show() before the fragment is displayed. Either callback may be null, and
     * each use checks for that.
     */
    public LoginResultCallback loginCallback;
    public OnRealNameVerified verifiedCallback;
    private String content;
    private RealNameReceiver realNameReceiver;

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    private boolean isSandboxEnv() {
        return HostEnvironmentProvider.get().isInsideCache();
    }

    @Override
    protected void onViewReady() {
        TextView tvSwitchAccount = (TextView) ResUtils.findView(getView(), "tv_switch_account");
        TextView tvContent = (TextView) ResUtils.findView(getView(), "tv_content");
        TextView tvQuitGame = (TextView) ResUtils.findView(getView(), "tv_quit_game");

        tvSwitchAccount.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                IntermodalEvents.reportRealNameLimitDialogResult("switch account");
                // The dialog is dismissed before the new login starts, and loginCallback is handed
                // on to that login.
                dismiss();
                LoginManager.getInstance().startLogin(getActivity(), 4, false, loginCallback);
            }
        });
        tvQuitGame.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                IntermodalEvents.reportRealNameLimitDialogResult("cancel");
                // The session is cleared before loginFail is called with code 19, so the caller
                // sees a logged-out state when handling the failure.
                SessionHelper.clear();
                if (loginCallback != null) {
                    loginCallback.loginFail(19, "need real name");
                }
            }
        });

        // The middle segment is drawn in color #FF7222, and the text around it keeps the view's
        // default color.
        CharSequence defaultContent = new SpanTextBuilder.Builder()
            .append("亲爱的玩家，根据政策要求，由于您是未成年玩家，仅能在")
            .append("周五、周六、周日和法定节假日每日20时至21时")
            .color("#FF7222")
            .append("登录游戏，在上述时间段之外无法游戏,请注意休息")
            .build();
        // A null or empty caller message falls back to the built-in notice.
        CharSequence contentText = !TextUtils.isEmpty(content)? content: defaultContent;
        tvContent.setText(contentText);
        tvSwitchAccount.setVisibility(HostEnvironmentProvider.get().isInsideCache()? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onFirstCreated() {
    }

    @Override
    protected boolean isCancelableOnTouch() {
        return false;
    }

    @Override
    protected String getPageName() {
        return "RealNameLimitDialogFragment";
    }

    @Override
    protected int getWidth() {
        // The dialog takes 80% of the screen width, capped at 276 dp. For example, a 1080 px
        // screen gives 864. If 276 dp converts to 828 px, the width is 828, while a 720 px screen
        // gives 576, which stays under the cap.
        int screenWidth = (int) (DisplayUtils.getScreenWidth(getActivity()) * 0.8);
        return screenWidth > DisplayUtils.dpToPx(getActivity(), 276) ?
                DisplayUtils.dpToPx(getActivity(), 276) : screenWidth;
    }

    public static void show(FragmentManager fm, String content, LoginResultCallback loginCallback, OnRealNameVerified verifiedCallback) {
        RealNameLimitDialogFragment fragment = new RealNameLimitDialogFragment();
        fragment.loginCallback = loginCallback;
        fragment.verifiedCallback = verifiedCallback;
        fragment.content = content;
        fragment.show(fm, "RealNameLimitDialogFragment");
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutIdByName("mpg_account_dialog_fragment_real_name_limit");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerRealNameReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver exists only when it was registered in the sandbox, so this null check
        // covers every other case.
        if (realNameReceiver != null) {
            realNameReceiver.unregister(getActivity());
        }
    }

    private void registerRealNameReceiver() {
        if (isSandboxEnv()) {
            realNameReceiver = RealNameReceiver.register(getActivity(), new RealNameReceiver.RealNameListener() {
                @Override
                public void onRealNameVerified(String userId, int appAge) {
                    // Only an age above zero counts as verified. Zero or a negative value is
                    // ignored, and the dialog stays open.
                    boolean verified = appAge > 0;
                    if (verified && verifiedCallback != null) {
                        verifiedCallback.onVerified();
                    }
                }
            });
        }
    }

    public interface OnRealNameVerified {
        void onVerified();
    }
}
