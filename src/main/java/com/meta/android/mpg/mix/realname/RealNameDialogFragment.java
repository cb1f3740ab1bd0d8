/*
 * Shows a dialog where the user enters a name and ID number for real-name verification. The static
 * show methods pack source, title and content into arguments, set extras and callbacks on the
 * instance, and show it. onCreate optionally registers a verification receiver, reads arguments
 * and gives extras to the presenter; initViews then binds views, fills text and wires clicks. The
 * start button sends the inputs to RealNamePresenterImpl.authenticate, whose result comes back
 * through onResult as a success or failure dialog. Closing reports a result straight to the
 * callback.
 */
package com.meta.android.mpg.mix.realname;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.feature.realname.RealNameReceiver;
import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.foundation.mvp.BaseMvpDialogFragment;
import com.meta.android.mpg.foundation.view.LoadingView;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.mix.dialog.CommonDialogFragment;
import com.meta.android.mpg.mix.dialog.NoOpCallback;
import com.meta.android.mpg.mix.D4.EventDispatcher;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.mix.host.HostEnvironmentProvider;
import com.meta.android.mpg.mix.login.LoginManager;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DisplayUtils;
import com.meta.android.mpg.mix.util2.SpanTextBuilder;
import com.meta.android.mpg.web.MpgWebActivity;

import java.util.Map;

public class RealNameDialogFragment extends BaseMvpDialogFragment<RealNamePresenterImpl> implements RealNameResultCallback {
    /**
     * Only the source, title and content travel in the Bundle; showDialog sets extras and both
     * callbacks directly on the instance.
     */
    private static final String EXTRA_CONTENT = "EXTRA_CONTENT";
    private static final String EXTRA_FROM = "EXTRA_FROM";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private ImageView closeButton;
    private String content;
    private TextView customerServiceView;
    private TextView descView;
    private int from;
    private EditText idNumberInput;
    private LoadingView loadingView;

    private EditText nameInput;
    private TextView startButton;
    private TextView switchAccountView;
    private TextView agreeView;
    private TextView titleView;
    private String title;

    /**
     * Called from onCreate. With no arguments, the fields keep their defaults (from 0, title and
     * content null). A missing EXTRA_FROM falls back to the login source.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            //认证的方式，来自登录或者支付
            this.from = arguments.getInt(EXTRA_FROM, RealNameAuthFrom.FROM_LOGIN.getFrom());
            this.title = arguments.getString(EXTRA_TITLE);
            this.content = arguments.getString(EXTRA_CONTENT);
        }
    }

    private Map<String, Object> extras;

    /**
     * Caller with callbacks: title and content stay null, so setupContent shows the default
     * warning and keeps the layout's title, and extras are null.
     */
    public static void show(FragmentManager fragmentManager,
                            //login or pay
                            int from,
                            RealNameCallback realNameCallback,
                            LoginResultCallback switchAccountCallback) {
        showDialog(fragmentManager, from, null, null, null, realNameCallback, switchAccountCallback);
    }


    /**
     * Caller without callbacks: closing or verifying reaches no RealNameCallback, and switching
     * account starts login with a null callback.
     */
    public static void show(FragmentManager fragmentManager, int from, String title, String content,
                            Map<String, Object> extras) {
        showDialog(fragmentManager, from, title, content, extras, null, null);
    }

    private static void showDialog(FragmentManager fragmentManager, int from, String title, String content,
                                   Map<String, Object> extras, RealNameCallback realNameCallback,
                                   LoginResultCallback switchAccountCallback) {
        RealNameDialogFragment realNameDialogFragment = new RealNameDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_FROM, from);
        bundle.putString(EXTRA_TITLE, title);
        bundle.putString(EXTRA_CONTENT, content);
        realNameDialogFragment.setArguments(bundle);
        // These fields are not in the arguments, so they exist only on this instance and are not
        // rebuilt if the system re-creates the fragment from its Bundle.
        realNameDialogFragment.extras = extras;
        realNameDialogFragment.callback = realNameCallback;
        realNameDialogFragment.switchCallback = switchAccountCallback;
        realNameDialogFragment.show(fragmentManager, "RealNameDialogFragment");
    }

    /**
     * Switch account is hidden when the host requires real name or the source is not login, so it
     * shows only for a login source on a host that does not require it.
     */
    private boolean shouldHideSwitchAccount() {
        return HostEnvironmentProvider.get().isRealNameRequired() ||
                RealNameAuthFrom.FROM_LOGIN.getFrom() != this.from;
    }

    private boolean isRealNameRequired() {
        return HostEnvironmentProvider.get().isRealNameRequired();
    }

    //region impl

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    public int getDialogWidth() {
        // Width is 80% of the screen, capped at 340dp. Example: a 1080px screen at density 3 gives
        // 864 against 1020, so 864; a 2000px screen at density 2 gives 1600 against 680, so 680.
        int screenWidth = (int) (DisplayUtils.getScreenWidth(AppContext.getContext()) * 0.8d);
        int maxWidth = DisplayUtils.dpToPx(getActivity(), 340.0f);
        return screenWidth > maxWidth ? maxWidth : screenWidth;
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayout("mpg_account_dialog_fragment_real_name");
    }

    @Override
    protected RealNamePresenterImpl createPresenter() {
        return new RealNamePresenterImpl(this);
    }

    RealNameCallback callback;
    LoginResultCallback switchCallback;
    private RealNameReceiver realNameReceiver;

    //认证结果回调
    @Override
    public void onResult(RealNameResult realNameResult) {
        // Reached from the presenter after a submit and from the broadcast receiver. Success
        // dispatches event 1001, then shows the success dialog. Failure shows the message and
        // leaves this dialog open for another try without calling the callback.
        if (realNameResult.isSuccess()) {
            //实名认证成功
            EventDispatcher.getInstance().dispatch(1001);
            showSuccessDialog(realNameResult);
        } else {
            showFailureDialog(realNameResult);
        }
    }

    @Override
    public void showLoading() {
        // loadingView stays null until initViews runs, so loading calls made before the view
        // exists are ignored.
        if (loadingView != null) {
            loadingView.setVisibility(android.view.View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(android.view.View.GONE);
        }
    }

    @Override
    protected void initViews() {
        // Views must be bound first, because setupContent and bindClickListeners use the fields
        // this fills.
        initViews(getView());
        setupContent();
        bindClickListeners();
    }


    @Override
    public void onCreate(Bundle bundle) {
        // Order matters: readArguments must set from before the show event is reported. The
        // presenter, used right after super.onCreate, gets extras here before any authenticate
        // call reports them.
        super.onCreate(bundle);
        registerReceiver();
        readArguments();
        this.presenter.setExtras(this.extras);
        IntermodalEvents.reportRealNameDialogShow(getFromDesc(this.from), this.extras);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // realNameReceiver is set only when registerReceiver found real name required, hence the
        // null check.
        if (realNameReceiver != null) {
            realNameReceiver.unregister(getActivity());
        }
    }
    //endregion

    //region private imp

    private String getFromDesc(int from) {
        // Maps the numeric source to its enum description for analytics.
        return RealNameAuthFrom.getRightEnumType(from).getDesc();
    }

    private void bindClickListeners() {
        this.switchAccountView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                IntermodalEvents.reportRealNameDialogClick("\u5207\u6362\u8d26\u53f7");
                // This dialog closes before login starts, and switchCallback is handed to login so
                // the caller hears the login result.
                RealNameDialogFragment.this.dismiss();
                LoginManager.getInstance().startLogin(RealNameDialogFragment.this.getActivity(), 3, false, RealNameDialogFragment.this.switchCallback);
            }
        });
        this.customerServiceView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                IntermodalEvents.reportRealNameDialogClick("\u5ba2\u670d\u4e2d\u5fc3");
                MpgWebActivity.start(RealNameDialogFragment.this.getActivity());
            }
        });
        this.startButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                IntermodalEvents.reportRealNameDialogClick("\u5f00\u59cb\u5b9e\u540d\u8ba4\u8bc1");
                // Raw field text goes to the presenter, which does all validation and shows any
                // input errors.
                RealNameDialogFragment.this.presenter.authenticate(RealNameDialogFragment.this.nameInput.getText().toString(), RealNameDialogFragment.this.idNumberInput.getText().toString(), RealNameDialogFragment.this.from);
            }
        });
        this.closeButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                IntermodalEvents.reportRealNameDialogClick("\u5173\u95ed\u6309\u94ae");
                // Closing dispatches event 1100 and hands the callback a result with code 10
                // before dismissing. Unlike verification, this reaches the callback at once.
                EventDispatcher.getInstance().dispatch(1100);
                RealNameResult realNameResult = new RealNameResult(10, "real name close");
                if (RealNameDialogFragment.this.callback != null) {
                    RealNameDialogFragment.this.callback.onResult(realNameResult);
                }
                RealNameDialogFragment.this.dismiss();
            }
        });
    }

    private void showSuccessDialog(final RealNameResult realNameResult) {
        // The callback waits until the user dismisses the success dialog, and then this dialog
        // closes too. Without an attached activity nothing is shown, and the callback is not
        // reached from here.
        if (getActivity() != null) {
            CommonDialogFragment.builder()
                    .setTitle(ResUtils.getString("mpg_auth_success"))
                    .setIconRes(ResUtils.getDrawable("mpg_icon_success"))
                    .setMessage("恭喜您已通过实名认证!")
                    .setPositiveButton(ResUtils.getString("mpg_confirm"), true)
                    .setNegativeButton(null, false)
                    .setCancelable(false)
                    .setDimEnabled(false)
                    .setFullscreen(false)
                    .setCallback(new NoOpCallback() {
                        @Override
                        public void onDismissed() {
                            if (RealNameDialogFragment.this.callback != null) {
                                RealNameDialogFragment.this.callback.onResult(realNameResult);
                            }
                            RealNameDialogFragment.this.dismiss();
                        }
                    })
                    .show(getActivity().getFragmentManager());
        }
    }


    private void showFailureDialog(final RealNameResult realNameResult) {
        // The failure dialog has no callback, so dismissing it leaves the real-name dialog open.
        if (getActivity() != null) {
            CommonDialogFragment.builder()
                    .setTitle(ResUtils.getString("mpg_real_name_auth_failed"))
                    .setMessage(realNameResult.getReturnMsg())
                    .setPositiveButton(ResUtils.getString("mpg_ok"), true)
                    .setNegativeButton(null, false)
                    .setCancelable(false)
                    .setDimEnabled(false)
                    .setFullscreen(false).show(getActivity().getFragmentManager());
        }
    }


    private void registerReceiver() {
        // The receiver is registered only when the host requires real name. A positive age becomes
        // a success result with code 200 and goes through onResult, taking the same path as a
        // manual submit; an age of 0 or less is ignored.
        if (isRealNameRequired()) {
            realNameReceiver = RealNameReceiver.register(this.getActivity(), new RealNameReceiver.RealNameListener() {
                @Override
                public void onRealNameVerified(String userId, int age) {
                    if (age > 0) {
                        RealNameResult realNameResult = new RealNameResult(200, "实名认证成功");
                        RealNameResult.AuthInfo authInfo = new RealNameResult.AuthInfo();
                        authInfo.setVerifyStatus(1);
                        authInfo.setAge(age);
                        RealNameDialogFragment.this.onResult(realNameResult);
                    }
                }
            });
        }
    }

    private void setupContent() {
        // The notice text carries a clickable span that opens the notice page; LinkMovementMethod
        // is what lets that span receive clicks.
        Spannable noticeText = new SpanTextBuilder.Builder()
                .append("点击查看")
                .append("《实名认证须知》")
                .setColor("#FF7222")
                .appendClickable(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        if (RealNameDialogFragment.this.getActivity() != null) {
                            IntermodalEvents.reportRealNameDialogClick("实名认证须知");
                            MpgWebActivity.start(RealNameDialogFragment.this.getActivity(), "http://webcdn.example/app/userAgreement/sdk/certification.html", "实名认证须知");
                        }
                    }
                }, false).build();
        this.agreeView.setText(noticeText);
        this.agreeView.setMovementMethod(LinkMovementMethod.getInstance());
        this.switchAccountView.setVisibility(shouldHideSwitchAccount() ? android.view.View.GONE : android.view.View.VISIBLE);
        int visibility = android.view.View.VISIBLE;
        // The close button shows only when the source is not login, so a login-source dialog has
        // no close button.
        if (!isNotFromLogin()) {
            visibility = android.view.View.GONE;
        }
        this.closeButton.setVisibility(visibility);
        // Null or empty content falls back to a warning chosen by source.
        this.descView.setText(TextUtils.isEmpty(this.content) ? getWarningText() : this.content);
        updateTitle();
    }

    private void updateTitle() {
        // A null or empty title keeps the layout's own title text.
        if (this.titleView != null && !TextUtils.isEmpty(this.title)) {
            this.titleView.setText(this.title);
        }
    }

    private String getWarningText() {
        // The pay source gets the pay warning; every other source, login included, gets
        // mpg_limit_play_game_desc.
        return ResUtils.getString(RealNameAuthFrom.FROM_PAY.getFrom() == this.from ? "mpg_pay_real_name_warn" : "mpg_limit_play_game_desc");

    }


    private void initViews(android.view.View view) {
        // Views are found by resource-name strings, and each cast must match the view type in the
        // layout.
        this.switchAccountView = (TextView) ResUtils.findView(view, "tvSwitchAccount");
        this.descView = (TextView) ResUtils.findView(view, "tv_desc");
        this.titleView = (TextView) ResUtils.findView(view, "tvTitle");
        this.nameInput = (EditText) ResUtils.findView(view, "etIdentifyRealName");
        this.idNumberInput = (EditText) ResUtils.findView(view, "etIdentifyNumber");
        this.agreeView = (TextView) ResUtils.findView(view, "tvContinueAgree");
        this.customerServiceView = (TextView) ResUtils.findView(view, "tv_customer_service");
        this.loadingView = (LoadingView) ResUtils.findView(view, "loading_view");
        this.startButton = (TextView) ResUtils.findView(view, "tvStartIdentifyCertification");
        this.closeButton = (ImageView) ResUtils.findView(view, "iv_dialog_close");
    }

    private boolean isNotFromLogin() {
        return this.from != RealNameAuthFrom.FROM_LOGIN.getFrom();
    }
    //endregion

    @Override
    protected void initData() {
    }

    @Override
    protected String getFragmentTag() {
        return "RealNameDialogFragment";
    }

    public interface RealNameCallback {
        void onResult(RealNameResult realNameResult);
    }
}
