/*
 * A dialog fragment showing a word-click captcha; its presenter fetches captchas and checks
 * answers, and the dialog renders what comes back. initData asks for the first captcha. Each load
 * decodes the Base64 picture into the word view and sets how many taps it collects from the length
 * of the word string. Once the taps are collected the answer goes to the presenter, and the check
 * result either closes the dialog with a token or loads a new captcha.
 */
package com.meta.android.mpg.assistant.feature.welfare.captcha;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.foundation.mvp.BaseMvpDialogFragment;
import com.meta.android.mpg.foundation.view.captcha.WordImageView;
import com.meta.android.mpg.mix.captcha.CaptchaInfo;
import com.meta.android.mpg.mix.click.ClickListener;

/**
 * Word-click captcha: the user taps the words of the picture in the order shown; a passed check
 * hands the server's token to the listener and closes the dialog, a refused one loads a new
 * captcha.
 */
public class CaptchaDialog extends BaseMvpDialogFragment<CaptchaContract> implements CaptchaView {
    private WordImageView wordImageView;
    private TextView wordsView;
    private OnResultListener resultListener;

    public interface OnResultListener {
        void onResult(String validateStr);
    }

    public void setOnResultListener(OnResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    protected CaptchaContract createPresenter() {
        return new CaptchaPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId("mpg_dialog_captcha");
    }

    @Override
    protected void initViews() {
        View root = getView();
        wordsView = (TextView) ResUtils.findView(root, "tv_captcha_words");
        wordImageView = (WordImageView) ResUtils.findView(root, "word_image_view");
        wordImageView.setWordListener(new WordImageView.WordListener() {
            @Override
            public void onWordsCollected(String words) {
                // Answers go out only once a captcha is held, so taps before the first load
                // succeeds are dropped.
                if (presenter.hasCaptchaInfo()) {
                    presenter.checkCaptcha(words);
                }
            }
        });
        ResUtils.findView(root, "tv_refresh").setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                presenter.requestCaptcha();
            }
        });
        ResUtils.findView(root, "iv_close").setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {
        presenter.requestCaptcha();
    }

    @Override
    public void onCaptchaLoaded(CaptchaInfo info, String errMsg) {
        // A failed or incomplete load keeps whatever captcha was shown before and only shows a
        // message, a fixed text when errMsg is null.
        if (info == null || info.image == null || info.words == null) {
            showToast(errMsg == null ? "验证码加载失败" : errMsg);
            return;
        }
        byte[] png = Base64.decode(info.image, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Earlier taps are cleared before the new picture, so an answer never mixes taps from two
        // captchas.
        wordImageView.resetWords();
        wordImageView.setUp(bitmap);
        // The taps expected equal the characters in words, e.g. four for a four-character string.
        wordImageView.setSize(info.words.length());
        wordsView.setText(info.words);
    }

    @Override
    public void onCheckResult(String token) {
        if (token == null) {
            showToast("验证失败，请重试");
            presenter.requestCaptcha();
            return;
        }
        // The dialog is dismissed before the listener runs, so the listener acts with this dialog
        // already closed.
        dismiss();
        if (resultListener != null) {
            resultListener.onResult(token);
        }
    }
}
