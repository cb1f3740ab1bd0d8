/*
 * Builds the agreement line shown under the login and register forms: plain text with two
 * highlighted protocol titles, each of which opens its page in MpgWebActivity when tapped.
 */
package com.meta.android.mpg.account.internal.feature.login.ui.login.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.meta.android.mpg.mix.bean.ProtocolUrls;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.util2.SpanTextBuilder;
import com.meta.android.mpg.web.MpgWebActivity;

public class AgreementHelper {
    public static CharSequence buildAgreementText(Context context) {
        return new SpanTextBuilder
                .Builder()
                .append("我已同意")
                .append("《用户协议》").highlight()
                .setClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is read from SdkCore's init config at tap time, not when the
                        // text is built, so the current config is used; a null protocol block or
                        // an empty URL makes the tap do nothing.
                        ProtocolUrls protocolUrls = SdkCore.getInstance()
                                .getInitConfig().protocol;
                        if (protocolUrls != null && !TextUtils.isEmpty(protocolUrls.gameUserProtocol)) {
                            MpgWebActivity.start(context, protocolUrls.gameUserProtocol, "用户协议");
                        }
                    }
                }, true)
                .append("和")
                .append("《隐私政策》").highlight()
                .setClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same lookup as above, for the privacy policy URL.
                        ProtocolUrls protocolUrls = SdkCore.getInstance()
                                .getInitConfig().protocol;
                        if (protocolUrls != null && !TextUtils.isEmpty(protocolUrls.sdkPrivateProtocol)) {
                            MpgWebActivity.start(context, protocolUrls.sdkPrivateProtocol, "隐私政策");
                        }
                    }
                }, true)
                .build();
    }

}
