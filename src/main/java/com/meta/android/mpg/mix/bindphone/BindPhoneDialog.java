/*
 * Dialog that walks the user through binding a phone number or replacing one already bound,
 * driving BindPhonePresenter and reacting through the BindPhoneView callbacks. show packs the
 * options into the fragment arguments and sets the callbacks on the instance. onCreate unpacks the
 * arguments and loads the current account, and initViews then wires the buttons and picks the
 * first step. The current Step decides what the next button does: a first binding goes straight to
 * bindPhone, while a replacement first verifies the old number and, on onOldPhoneVerified, moves
 * on to entering the new one. A successful bind or the close button reports to the optional
 * ResultCallback and dismisses the dialog.
 */
package com.meta.android.mpg.mix.bindphone;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.view.SmsVerifyCodeView;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.foundation.mvp.BaseMvpDialogFragment;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.host.HostEnvironmentProvider;
import com.meta.android.mpg.mix.D4.EventDispatcher;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.mix.login.LoginManager;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.model.RequestParams;
import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.mix.click.ClickListener;

public class BindPhoneDialog extends BaseMvpDialogFragment<BindPhonePresenter> implements BindPhoneView {

    /**
     * Shared by show and getFragmentTag, so both use the same tag.
     */
    public static final String TAG = "fa";
    /**
     * 是否是修改手机号码,如果不是,则是绑定
     */
    private boolean isModify = false;
    /**
     * Read from the arguments in onCreate and defaults to true when the key is absent. It stays
     * false when the dialog has no arguments at all. It only controls whether the close icon is
     * visible.
     */
    private boolean canClose;
    /**
     * Entry-point label from the caller, used in analytics and in the switch-account decision. It
     * defaults to "user_center" when the key is missing and stays null when there are no
     * arguments.
     */
    private String from;

    /**
     * Screens of the flow. BIND_PHONE is the only step for a first binding, while a modification
     * runs MODIFY_BIND_PHONE_CONFIRM and then MODIFY_BIND_HONE_BIND. Each step holds the resource
     * names that ResUtils resolves into its title and description.
     */
    public enum Step {
        BIND_PHONE(1, "mpg_bind_phone", "mpg_bind_phone_desc"),
        MODIFY_BIND_PHONE_CONFIRM(2, "mpg_modify_phone", "mpg_input_phone_has_bind"),
        MODIFY_BIND_HONE_BIND(3, "mpg_modify_phone", "mpg_input_phone_new_to_bind");

        private int key;
        private String titleStrResName;//标题文字
        private String descStrResName; //描述文字

        Step(int key, String titleStrResName, String descStrResName) {
            this.key = key;
            this.titleStrResName = titleStrResName;
            this.descStrResName = descStrResName;
        }

        /**
         * Linear search over the steps by key (1, 2 or 3). Any other key returns null, so callers
         * must handle that case.
         */
        public static Step getByKey(int key) {
            for (Step step : Step.values()) {
                if (step.getKey() == key) {
                    return step;
                }
            }
            return null;
        }

        public String getDescStrResName() {
            return descStrResName;
        }

        public int getKey() {
            return key;
        }

        public String getTitleStrResName() {
            return titleStrResName;
        }
    }


    /**
     * Null until initViews calls setStep. While it is null, onNextClicked does nothing.
     */
    private Step step;

    private TextView titleView;
    private TextView descView;
    private SmsVerifyCodeView smsCodeView;
    private TextView nextView;
    private ImageView closeView;
    private TextView switchAccountView;

    /**
     * Loaded in onCreate. Its phone is shown as the fixed number in the confirm step, so onCreate
     * must have run before that step is rendered.
     */
    private AccountInfo accountInfo;

    /**
     * @param isModify 是否是修改手机号码,如果不是,则是绑定
     */
    public static void show(FragmentManager fragmentManager, boolean isModify, String from) {
        show(fragmentManager, isModify, from, true, null, null);
    }

    /**
     * Handed to LoginManager when the switch-account link is tapped; may be null.
     */
    private LoginResultCallback switchAccountCallback;
    /**
     * Receives false on close and true on a successful bind, and is not called when the user
     * switches account. May be null.
     */
    private ResultCallback resultCallback;

    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * The callbacks are set on the instance rather than stored in the Bundle, so they are absent
     * if the fragment is recreated from its arguments alone.
     */
    public static void show(FragmentManager fragmentManager, boolean isModify, String from, boolean canClose,
                            ResultCallback resultCallback, LoginResultCallback switchAccountCallback) {
        BindPhoneDialog dialog = new BindPhoneDialog();
        Bundle args = new Bundle();
        args.putBoolean("EXTRA_IS_MODIFY", isModify);
        args.putBoolean("EXTRA_CAN_CLOSE", canClose);
        args.putString("EXTRA_FROM", from);
        dialog.setArguments(args);
        dialog.setResultCallback(resultCallback);
        dialog.setSwitchAccountCallback(switchAccountCallback);
        dialog.show(fragmentManager, TAG);
    }

    /**
     * Renders the texts and input state first and records the step last. onNextClicked reads this
     * field to choose which presenter call to make.
     */
    private void setStep(Step step) {
        renderTitle(step);
        renderDesc(step);
        updateStepUi(step);
        this.step = step;
    }

    private void updateStepUi(Step step) {
        // The confirm step uses the LOGIN code type because the presenter checks the old number by
        // logging in with it. Both other steps request a bind code.
        smsCodeView.setVerifyCodeType(step == Step.MODIFY_BIND_PHONE_CONFIRM ? RequestParams.LOGIN : RequestParams.BIND_PHONE);
        if (step == Step.MODIFY_BIND_PHONE_CONFIRM) {
            smsCodeView.setFixedPhone(accountInfo.phone, true);
        } else {
            // Clearing the field, the countdown and the fixed number keeps the old number and timer
            // from carrying into the new-number step.
            smsCodeView.reset();
            smsCodeView.resetPhoneInput();
        }
        smsCodeView.setPhoneEditTextHint(ResUtils.getString(
                step == Step.MODIFY_BIND_PHONE_CONFIRM ? "mpg_hint_phone_to_unbind" : "mpg_hint_phone_new_to_bind"));
    }

    private void renderTitle(Step step) {
        titleView.setText(ResUtils.getString(step.titleStrResName));
    }

    private void renderDesc(Step step) {
        descView.setText(ResUtils.getString(step.descStrResName));
    }


    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    protected boolean isDialogCancelable() {
        // Reported as not cancelable to the base class. The ways out are then the close icon (only
        // when canClose is set), a successful bind, or switching account.
        return false;
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayout("mpg_account_bind_phone");
    }

    @Override
    protected int getDialogHeight() {
        // A fixed height of 340 dp, converted to pixels for the current screen.
        return dpToPx(340);
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected void initData() {

    }


    @Override
    protected BindPhonePresenter createPresenter() {
        return new BindPhonePresenter(this);
    }

    @Override
    protected void initViews() {
        titleView = getView().findViewById(ResUtils.getId("tv_title"));
        descView = getView().findViewById(ResUtils.getId("tv_desc"));
        smsCodeView = getView().findViewById(ResUtils.getId("sms_code_view"));
        nextView = getView().findViewById(ResUtils.getId("tv_next"));
        closeView = getView().findViewById(ResUtils.getId("iv_close"));
        switchAccountView = getView().findViewById(ResUtils.getId("tvSwitchAccount"));

        nextView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                onNextClicked();
            }
        });
        closeView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // Reports failure before dismissing, so the caller gets a result even when the
                // user backs out.
                if (resultCallback != null) {
                    resultCallback.onResult(false);
                }
                dismiss();
            }
        });
        switchAccountView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // Dismisses first, then starts login with the switch-account callback.
                // resultCallback is not invoked on this path.
                dismiss();
                LoginManager.getInstance().startLogin(getActivity(), 3, false, switchAccountCallback);
            }
        });

        closeView.setVisibility(canClose ? View.VISIBLE : View.GONE);
        // The link is hidden when shouldShowSwitchAccount returns true. It is therefore shown only
        // when login is not forced, loginType is 2 and from equals "after_login".
        switchAccountView.setVisibility(shouldShowSwitchAccount() ? View.GONE : View.VISIBLE);

        // Starts at the confirm step for a modification and at the plain bind step otherwise.
        setStep(isModify ? Step.MODIFY_BIND_PHONE_CONFIRM : Step.BIND_PHONE);
    }

    public void setSwitchAccountCallback(LoginResultCallback switchAccountCallback) {
        this.switchAccountCallback = switchAccountCallback;
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Returns true if any of the three tests holds. With from null (no arguments), the last test
     * is true, so the method returns true.
     */
    private boolean shouldShowSwitchAccount() {
        return HostEnvironmentProvider.get().isForceLogin()
                || SdkCore.getInstance().getInitConfig().loginType != 2 || !"after_login".equals(from);
    }


    @Override
    public void onOldPhoneVerified() {
        // Called by the presenter after the old number logs in successfully. It moves to the
        // new-number step, whose setup clears the previous input.
        setStep(Step.MODIFY_BIND_HONE_BIND);
    }

    @Override
    public void onBindSuccess() {
        if (resultCallback != null) {
            resultCallback.onResult(true);
        }
        // Dispatches event 1004 after the caller's callback has run and before the toast and
        // dismiss.
        EventDispatcher.getInstance().dispatch(1004);
        showToast("成功绑定手机号");
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their declared defaults: isModify false, canClose
        // false and from null.
        if (getArguments() != null) {
            isModify = getArguments().getBoolean("EXTRA_IS_MODIFY", false);
            canClose = getArguments().getBoolean("EXTRA_CAN_CLOSE", true);
            from = getArguments().getString("EXTRA_FROM", "user_center");
        }
        // Read once per creation. Only the confirm step uses its phone.
        accountInfo = SessionManager.getInstance().getAccount();
        // Reported each time onCreate runs, with the mode and source already resolved from the
        // arguments.
        IntermodalEvents.reportBindPhoneShow(isModify, from);
    }

    private void onNextClicked() {
        // Both bind steps call bindPhone, passing true only for the modification step; in the
        // presenter that flag only reaches the analytics reports. Only the confirm step verifies
        // the old number.
        if (step == Step.BIND_PHONE || step == Step.MODIFY_BIND_HONE_BIND) {
            presenter.bindPhone(step == Step.MODIFY_BIND_HONE_BIND, smsCodeView.getPhoneNumber(),
                    smsCodeView.getVerifyCode(), from);
        } else if (step == Step.MODIFY_BIND_PHONE_CONFIRM) {
            presenter.verifyOldPhone(smsCodeView.getPhoneNumber(), smsCodeView.getVerifyCode());
        }
    }
}
