/*
 * Phone-number and SMS-code input panel. Two watchers track a phone of at least 11 characters and
 * a code of at least 4, and report their combination to an OnLoginPanelListener. The get-code
 * button sends a request through AccountApi for the type given by setVerifyCodeType and disables
 * itself while waiting. On success it runs a 60-second countdown. A fixed phone from setFixedPhone
 * replaces the typed number for sending and in getPhoneNumber, while the field shows the plain
 * number, a masked number or caller text.
 */
package com.meta.android.mpg.account.internal.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.account.AccountApi;
import com.meta.android.mpg.mix.model.RequestParams;
import com.meta.android.mpg.mix.util2.ToastUtils;
import com.meta.android.mpg.mix.widget.SimpleTextWatcher;

public class SmsVerifyCodeView extends LinearLayout {

    /**
     * Needs to be set via setVerifyCodeType before the button is clicked. It is passed to
     * sendVerifyCode, and its name() labels every analytics event.
     */
    private RequestParams verifyCodeType;

    private EditText phoneEt;

    private EditText verifyCodeEt;

    private TextView getCodeButton;

    private boolean phoneValid = false;
    private boolean verifyCodeValid = false;

    private OnLoginPanelListener panelListener;

    CountDownTimer countDownTimer;

    /**
     * When non-empty, this is used instead of the field text. Null or empty means the typed number
     * is used.
     */
    private String fixedPhone;

    public SmsVerifyCodeView(Context context) {
        this(context, null);
    }

    public SmsVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.inflate(context, ResUtils.getLayoutId(
                "mpg_view_sms_verify_code"), this);

        phoneEt = findViewById(ResUtils.getViewId("et_phone_number"));
        verifyCodeEt = findViewById(ResUtils.getViewId("et_verify_code"));
        getCodeButton = findViewById(ResUtils.getViewId("btn_get_verify_code"));

        phoneEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only length is checked, so 11 or more characters count whether they are digits
                // or not. setFixedPhone's setText passes through here too: an 11-character masked
                // number counts as valid, but shorter caller text does not.
                if (TextUtils.isEmpty(s) || s.length() < 11) {
                    phoneValid = false;
                } else {
                    phoneValid = true;
                }
                notifyPanelListener();
            }
        });

        verifyCodeEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Codes of 4 or more characters count as valid, with no upper bound.
                if (TextUtils.isEmpty(s) || s.length() < 4) {
                    verifyCodeValid = false;
                } else {
                    verifyCodeValid = true;
                }
                notifyPanelListener();
            }
        });

        getCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fixed phone wins over the typed text. Either one is then checked for at
                // least 11 characters, without trimming.
                String phone = TextUtils.isEmpty(fixedPhone) ? phoneEt.getText().toString() : fixedPhone;
                if (phone.length() < 11) {
                    ToastUtils.show(getContext(), "请输入正确的手机号码");
                    return;
                }
                // 点击后焦点跳到验证码输入框
                verifyCodeEt.requestFocus();
                verifyCodeEt.setSelection(verifyCodeEt.getText().length());

                // Disabled before the request so repeated taps cannot send twice. Each non-success
                // path below re-enables it, while success keeps it disabled through the countdown.
                getCodeButton.setEnabled(false);
                IntermodalEvents.reportSendSmsCode(verifyCodeType.name());
                AccountApi.getInstance().sendVerifyCode(verifyCodeType, phone, new Callback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        // true logs success and starts the countdown. false logs failure and
                        // re-enables the button. A toast follows in both cases.
                        if (result) {
                            IntermodalEvents.reportSendSmsCodeResult(verifyCodeType.name(), "success", "发送成功");
                            startCountDown();
                        } else {
                            IntermodalEvents.reportSendSmsCodeResult(verifyCodeType.name(), "failed", "发送失败");
                            getCodeButton.setEnabled(true);
                        }
                        ToastUtils.show(getContext(), result ? "验证码发送成功" : "验证码发送失败");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // The server message is shown to the user as is and also logged as the
                        // failure reason.
                        getCodeButton.setEnabled(true);
                        IntermodalEvents.reportSendSmsCodeResult(verifyCodeType.name(), "failed", msg);
                        ToastUtils.show(getContext(), msg);
                    }
                });
            }
        });
    }

    private void notifyPanelListener() {
        if (panelListener != null) {
            panelListener.onInputValidChanged(phoneValid && verifyCodeValid);
        }
    }

    private void startCountDown() {
        // Cancelling any running timer first keeps only one countdown ticking.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        getCodeButton.setEnabled(false);
        // Runs for 60 000 ms in total, with a tick every 1 000 ms.
        countDownTimer = new CountDownTimer(60 * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds left come from integer division; for example, 59 400 ms shows 59.
                getCodeButton.setText(ResUtils.formatString(
                        "mpg_get_verify_code_countdown",
                        millisUntilFinished / 1000L));
            }

            @Override
            public void onFinish() {
                getCodeButton.setText(ResUtils.getString(
                        "mpg_get_verify_code_again"));
                String phone = phoneEt.getText().toString().trim();
                // Re-enabled only if a fixed phone exists or the trimmed typed number is exactly
                // 11 characters. The phone watcher never touches the button, so with an empty
                // field it stays disabled until reset.
                getCodeButton.setEnabled(!TextUtils.isEmpty(fixedPhone) || (!TextUtils.isEmpty(phone) && phone.length() == 11));
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticks that would otherwise keep updating the button after the view leaves the
        // window.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 重置手机号码输入框（取消固定状态）
     */
    public void resetPhoneInput() {
        if (phoneEt != null) {
            // Clearing fixedPhone makes the next send and getPhoneNumber use the editable field.
            // setText fires the watcher, so phoneValid drops to false.
            fixedPhone = null;
            phoneEt.setEnabled(true);
            phoneEt.setText("");
            phoneEt.requestFocus();
        }
    }

    /**
     * 设置手机号码输入固定状态
     *
     * @param phone 手机号
     * @param text  展示的文本
     */
    public void setFixedPhone(String phone, String text) {
        if (phoneEt != null) {
            fixedPhone = phone;
            phoneEt.setEnabled(false);
            phoneEt.setText(text);
        }
    }

    /**
     * 设置手机号码输入固定状态
     *
     * @param phone  手机号
     * @param hidden 是否打码展示
     */
    public void setFixedPhone(String phone, boolean hidden) {
        if (phoneEt != null) {
            fixedPhone = phone;
            phoneEt.setEnabled(false);
            phoneEt.setText(hidden ? maskPhone(phone) : phone);
        }
    }

    private String maskPhone(String phone) {
        // Keeps the first 3 and last 4 characters; for example, 12345678901 becomes 123****8901.
        // Any other length, including null or empty, displays an empty string.
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            String front = phone.substring(0, 3);
            String last = phone.substring(7, 11);
            phone = front + "****" + last;
        } else {
            phone = "";
        }
        return phone;
    }

    public void reset() {
        phoneEt.setText("");
        verifyCodeEt.setText("");
        getCodeButton.setText(ResUtils.getString("mpg_get_verify_code"));
        getCodeButton.setEnabled(true);
        // Nulling the timer after cancelling lets startCountDown and onDetachedFromWindow skip it.
        // fixedPhone is not cleared here, so a fixed number still wins in getPhoneNumber.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public String getPhoneNumber() {
        // Returns the fixed number as given, never the masked text shown in the field.
        if (!TextUtils.isEmpty(fixedPhone)) {
            return fixedPhone;
        }
        return TextUtils.isEmpty(phoneEt.getText()) ? "" : phoneEt.getText().toString();
    }

    public String getVerifyCode() {
        return TextUtils.isEmpty(verifyCodeEt.getText()) ? "" : verifyCodeEt.getText().toString();
    }

    public void setOnLoginPanelListener(OnLoginPanelListener listener) {
        panelListener = listener;
    }

    public void setPhoneEditTextHint(String hint) {
        if (phoneEt != null) {
            phoneEt.setHint(hint);
        }
    }

    public void setPhoneEtFocusChangeListener(OnFocusChangeListener listener) {
        if (phoneEt != null) {
            phoneEt.setOnFocusChangeListener(listener);
        }
    }

    public void setVerifyCodeEtFocusChangeListener(OnFocusChangeListener listener) {
        if (verifyCodeEt != null) {
            verifyCodeEt.setOnFocusChangeListener(listener);
        }
    }

    public void setVerifyCodeType(RequestParams verifyCodeType) {
        this.verifyCodeType = verifyCodeType;
    }
}
