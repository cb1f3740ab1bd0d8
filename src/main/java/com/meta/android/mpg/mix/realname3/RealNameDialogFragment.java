/*
 * Modal real-name verification dialog shown before a recharge, opened through showRechargeTips
 * with an optional description. initViews binds the layout views, fills the agreement link and
 * description, then wires the clicks. The start button passes both inputs to
 * RealNamePresenterImpl, which reports back through showLoading, hideLoading, showVerifySuccess or
 * showReauthenticationDialog. For either result with an activity, the dialog window is hidden
 * rather than dismissed while a CommonDialogFragment prompt is up. The same fragment can then be
 * shown again for another attempt, or dismissed from the prompt's callback.
 */
package com.meta.android.mpg.mix.realname3;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.foundation.mvp.BaseMvpDialogFragment;
import com.meta.android.mpg.foundation.view.LoadingView;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.dialog.CommonDialogFragment;
import com.meta.android.mpg.mix.dialog.NoOpCallback;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DisplayUtils;
import com.meta.android.mpg.mix.util2.SpanTextBuilder;
import com.meta.android.mpg.mix.util2.ToastUtils;
import com.meta.android.mpg.web.MpgWebActivity;

public class RealNameDialogFragment extends BaseMvpDialogFragment<RealNamePresenterImpl>
        implements RealNameView {

    private EditText nameInput;
    private EditText idInput;
    private TextView customerServiceText;
    private TextView startButton;
    private ImageView closeButton;
    private TextView agreementText;
    private TextView switchAccountText;
    private TextView descText;

    /**
     * Null-checked in showLoading and hideLoading, so those calls do nothing until bindViews has
     * assigned it.
     */
    private LoadingView loadingView;

    /**
     * Must run after bindViews, because each listener is attached to a field that bindViews
     * assigns.
     */
    private void bindListeners() {
        customerServiceText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                MpgWebActivity.start(getActivity());
            }
        });

        startButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Raw text goes to the presenter unchecked; submit does the empty and length
                // checks.
                presenter.submit(nameInput.getText().toString(), idInput.getText().toString());
            }
        });

        closeButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Each view is looked up through ResUtils by its name in the layout from getLayoutId, not by a
     * generated id.
     */
    private void bindViews(View view) {
        switchAccountText = (TextView) ResUtils.findView(view, "tvSwitchAccount");
        descText = (TextView) ResUtils.findView(view, "tv_desc");
        nameInput = (EditText) ResUtils.findView(view, "etIdentifyRealName");
        idInput = (EditText) ResUtils.findView(view, "etIdentifyNumber");
        agreementText = (TextView) ResUtils.findView(view, "tvContinueAgree");
        customerServiceText = (TextView) ResUtils.findView(view, "tv_customer_service");
        loadingView = (LoadingView) ResUtils.findView(view, "loading_view");
        startButton = (TextView) ResUtils.findView(view, "tvStartIdentifyCertification");
        closeButton = (ImageView) ResUtils.findView(view, "iv_dialog_close");

        TextView title = (TextView) ResUtils.findView(view, "tvTitle");
        // Fixed title text set in code, replacing whatever the layout holds.
        title.setText("充值提示");
    }

    @Override
    protected RealNamePresenterImpl createPresenter() {
        return new RealNamePresenterImpl(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected int getDialogHeight() {
        return 0;
    }

    /**
     * Must match the tag passed to show in showRechargeTips.
     */
    @Override
    protected String getFragmentTag() {
        return "RechargeLimitTipsDialogFragment";
    }

    @Override
    protected void initViews() {
        // The order matters: setupAgreement and bindListeners use fields that bindViews assigns.
        bindViews(getView());
        setupAgreement();
        bindListeners();
    }

    private void setupAgreement() {
        // Only the bracketed title gets the colour and the click span. The LinkMovementMethod set
        // below is what lets the TextView pass taps to that span.
        Spannable noticeText = new SpanTextBuilder.Builder()
                .append("点击查看")
                .append("《实名认证须知》")
                .setForegroundColor("#FF7222")
                .setClickSpan(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the tap arrives while getActivity is null, nothing is reported or
                        // opened.
                        if (getActivity() != null) {
                            IntermodalEvents.reportRealNameDialogClick("实名认证须知");
                            MpgWebActivity.start(getActivity(),
                                    "http://webcdn.example/app/userAgreement/metax/certification.html", "实名认证须知");
                        }
                    }
                }, false)
                .create();
        agreementText.setText(noticeText);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        switchAccountText.setVisibility(View.GONE);

        closeButton.setVisibility(View.VISIBLE);

        // Bundle.getString falls back to this default when KEY_DESC is absent or mapped to null,
        // so showRechargeTips with a null desc still shows it.
        String desc = "检测到你的账号有异常风险，请再次确认实名信息后才能充值";
        if (getArguments() != null) {
            desc = getArguments().getString(KEY_DESC, desc);
        }

        descText.setText(desc);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * Uses 80% of the screen width, capped at 340dp. At 3 px per dp, a 1080px screen gives 864
     * against a 1020 cap, so 864. At 2 px per dp, a 1600px screen gives 1280 against 680, so 680.
     */
    @Override
    public int getDialogWidth() {
        int wideWidth = (int) (0.8 * DisplayUtils.getScreenWidth(AppContext.getContext()));
        int maxWidth = DisplayUtils.dp2px(getActivity(), 340f);
        return wideWidth > maxWidth ? maxWidth : wideWidth;
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId("mpg_account_dialog_fragment_real_name");
    }

    @Override
    public void showVerifySuccess(boolean isNeedToCoupon) {
        if (getActivity() != null) {
            // Hiding keeps the fragment alive while the prompt is shown, and the prompt's
            // onDismissed then dismisses this fragment.
            getDialog().hide();

            CommonDialogFragment.builder()
                    .setTitle(ResUtils.getString("mpg_prompt"))
                    .setMessage(ResUtils.getString("mpg_verify_success"))
                    .setPositiveButton(ResUtils.getString("mpg_confirm"), true)
                    .setCallback(new NoOpCallback() {
                        @Override
                        public void onDismissed() {
                            dismiss();
                        }
                    })
                    .show(getActivity().getFragmentManager());
        } else {
            // Reached only without an activity, so the toast goes through the application.
            ToastUtils.show(ResUtils.getString("mpg_verify_success"));

            dismiss();
        }
    }

    @Override
    public void showReauthenticationDialog(String msg) {
        if (getActivity() != null) {
            // The prompt cannot be cancelled or closed by an outside touch, so one of its two
            // buttons decides. Positive shows the hidden dialog again for another try, and
            // negative dismisses the fragment.
            getDialog().hide();

            CommonDialogFragment.builder()
                    .setTitle(ResUtils.getString("mpg_prompt"))
                    .setMessage(msg)
                    .setPositiveButton(ResUtils.getString("mpg_reauthentication"), true)
                    .setNegativeButton(ResUtils.getString("mpg_cancel"), true).setCancelable(false)
                    .setCanceledOnTouchOutside(false).setUnusedFlag(false)
                    .setCallback(new NoOpCallback() {
                        @Override
                        public void onPositive() {
                            getDialog().show();// 重新认证
                        }

                        @Override
                        public void onNegative() {
                            dismiss(); // 取消
                        }
                    })
                    .show(getActivity().getFragmentManager());
        } else {
            // Without an activity, only a toast appears and the dialog is left as it is.
            ToastUtils.show(msg);
        }
    }

    private static final String KEY_DESC = "KEY_DESC";

    /**
     * desc travels in the arguments bundle so it outlives fragment recreation. The show tag
     * matches getFragmentTag.
     */
    public static void showRechargeTips(FragmentManager fm, String desc) {
        RealNameDialogFragment dialogFragment = new RealNameDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_DESC, desc);
        dialogFragment.setArguments(bundle);

        dialogFragment.show(fm, "RechargeLimitTipsDialogFragment");
    }
}
