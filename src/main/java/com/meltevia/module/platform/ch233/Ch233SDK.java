/*
 * Bridges a JS game layer to an ad and account SDK plus Umeng analytics: readMethod receives an
 * integer code from JS and dispatches it to the init, login, ad and lifecycle handlers below. Code
 * 1 starts a chain: it initializes the ad SDK, then on success the account SDK, then logs in. Only
 * the reward video reports results back to JS, through m_JsCAll.CallBackToJS. Two timestamps kept
 * across calls limit interstitials and reward videos to one per 30 seconds.
 */
package com.meltevia.module.platform.ch233;

import android.util.Log;
import android.widget.Toast;

import com.meltevia.layagame.modulebase.PlatformBase;
import com.meltevia.layagame.modulebase.Utils.WindowHelper;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.cm.MetaAdApi;
import com.meta.android.mpg.cm.api.IAdCallback;
import com.meta.android.mpg.cm.api.InitCallback;
import com.meta.android.mpg.common.MetaApi;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class Ch233SDK extends PlatformBase {
    String TAG = "Ch233_SDK";
    /**
     * Gap in milliseconds (30 000) between interstitial shows, added to the current time to get
     * the next allowed show.
     */
    private long nativeTime = 30 * 1000L;
    /**
     * Starting at construction time plus 30 s blocks interstitials for the first 30 seconds:
     * created at t=0, a request at t=20 s is skipped and one at t=31 s goes through.
     */
    private long nativeShowTime = System.currentTimeMillis() + nativeTime;
    /**
     * Time of the last accepted reward-video request; starting at 0 lets the first request pass,
     * since now minus 0 is far above 30 000.
     */
    private long videoTime = 0L;

    //通过此方法可以读取Js传过来的数据
    @Override
    public void readMethod(int code, String data) {
        super.readMethod(code, data);
        Log.d(TAG, "JS调用方法: " + code + "传入参数===" + data);
        // Positive codes pass data on as an app key or ad position id; negative codes close the
        // banner, resume or pause Umeng, or exit; unknown codes are ignored.
        switch (code) {
            case 2:
                initSDK(data);
                break;
            case 1:
                initADSDSK(data);
                break;
            case 3:
                login();
                break;
            case 4:
                SplashAD(data);
                break;
            case 5:
                NativeAD(data);
                break;
            case 6:
                InsertAD(data);
                break;
            case 7:
                BannerAD(data);
                break;
            case 8:
                RewardVideoAd(data);
                break;
            case -7:
                closeBanner(data);
                break;

            // Resume and pause are forwarded only when WindowHelper.UMENG is non-empty, the same
            // condition under which initADSDSK initializes Umeng.
            case -2:
                //友盟统计恢复
                if (!WindowHelper.UMENG.equals(""))
                    MobclickAgent.onResume(mactivity);
                break;
            case -3:
                //友盟统计暂停
                if (!WindowHelper.UMENG.equals(""))
                    MobclickAgent.onPause(mactivity);
                break;
            case -1:
                finishApp(data);
                break;
            default:
                break;
        }

    }

    /**
     * 结束App
     */
    private void finishApp(String data) {
        // Ends the whole process with status 0 after finishing the activity; data is not read.
        mactivity.finish();
        System.exit(0);
    }

    /**
     * 视频
     */
    private void RewardVideoAd(String data) {
        // data 为POS位id
        // 间隔超过30S才启动视频广告
        if (System.currentTimeMillis() - videoTime < 30 * 1000L) {
            // A request 10 s after the last accepted one (10 000 < 30 000) gets only this toast;
            // JS receives nothing.
            Toast.makeText(mactivity, "请求过于频繁，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before the ad is requested, so a failed show still starts a new 30 s window.
        videoTime = System.currentTimeMillis();
        // data must parse as a decimal int; otherwise Integer.parseInt throws
        // NumberFormatException before the SDK is called.
        MetaAdApi.get().showVideoAd(Integer.parseInt(data), new IAdCallback.IVideoIAdCallback() {

            @Override
            public void onAdShow() {
                //广告展示
                Log.d("MetaAdApi", "onAdShow");
            }

            @Override
            public void onAdShowFailed(int code, String msg) {
                //广告展示失败
                Log.d("MetaAdApi", "onAdShow Failed： " + msg);
                // Reported to JS as 10004 with result 93007.
                m_JsCAll.CallBackToJS(10004, 93007, null);
            }

            @Override
            public void onAdClick() {
                //点击广告
                Log.d("MetaAdApi", "onAdClick");
            }

            @Override
            public void onAdClose() {
                //广告关闭
                Log.d(TAG, "onAdClose: 展示失败");
            }

            @Override
            public void onAdClickSkip() {
                //点击了跳过
                Log.d("MetaAdApi", "onAdClickSkip");
            }

            @Override
            public void onAdReward() {
                //广告奖励
                Log.d("MetaAdApi", "onAdReward");
                // Reported to JS as 10004 with result 93006, the only success signal JS gets for a
                // video.
                m_JsCAll.CallBackToJS(10004, 93006, null);
            }

            @Override
            public void onAdClose(Boolean aBoolean) {
                Log.d("MetaAdApi", "onAdClose");
            }
        });
    }

    /**
     * 插屏广告
     */
    private void NativeAD(String data) {

        // Early requests return silently, with no toast or JS callback, unlike the reward video.
        if (System.currentTimeMillis() >= nativeShowTime) {
            //广告达到了展示时间
            MetaAdApi.get().showInterstitialAd(Integer.parseInt(data), new IAdCallback() {
                @Override
                public void onAdShow() {
                    //在展示成功时需要重新设置下展示时间
                    nativeShowTime = System.currentTimeMillis() + nativeTime;
                }

                @Override
                public void onAdShowFailed(int code, String msg) {
                    Log.d(TAG, "onAdShow Failed: " + code + "-Msg=" + msg);
                }

                @Override
                public void onAdClick() {
                    //插屏广告点击后会有回调
                }

                @Override
                public void onAdClose() {
                    //插屏广告关闭后会有回调
                }
            });
        }
    }

    /**
     * 关闭横幅
     */
    private void closeBanner(String data) {
        MetaAdApi.get().closeBannerAd();
    }

    //banner广告
    private void BannerAD(String data) {
        //横幅广告

        // data为POS位id
        MetaAdApi.get().showBannerAd(Integer.parseInt(data), new IAdCallback() {
            @Override
            public void onAdShowFailed(int code, String msg) {
                // Banner outcomes reach only the log; nothing goes back to JS.
                Log.d(TAG, "广告错误===" + code + ",errMsg===" + msg);
            }

            @Override
            public void onAdClick() {
                //点击广告时的回调
            }

            @Override
            public void onAdClose() {
                //广告关闭
            }

            @Override
            public void onAdShow() {
                //广告展示成功

            }
        });
    }

    //插页广告
    private void InsertAD(String data) {
    }

    //开屏广告
    private void SplashAD(String data) {
    }

    private void initSDK(String data) {
    }

    private void login() {
        // The login result is only logged; nothing is stored or sent to JS.
        MetaApi.login(mactivity, new LoginResultCallback() {
            @Override
            public void loginSuccess(UserInfo userInfo) {
                Log.d(TAG, "loginSuccess: ");
            }

            @Override
            public void loginFail(int code, String msg) {
                Log.d(TAG, "loginError: code==" + code + "msg==" + msg);
                // 登录失败
            }
        });
    }

    private void initADSDSK(String data) {
        // data为APP KEY
        MetaAdApi.get().init(mactivity.getApplication(), data, new InitCallback() {
            @Override
            public void onInitSuccess() {
                // 初始化成功
                Log.d(TAG, "onInitSuccess");
                // Runs only after the ad SDK succeeds, reusing the same key; login and
                // personalized ads follow only when both inits succeed, so a failure at either
                // step ends the chain with a log line.
                MetaApi.initMetaSdk(mactivity.getApplication(), data, new com.meta.android.mpg.initialize.InitCallback() {
                    @Override
                    public void onInitializeSuccess() {
                        login();
                        MetaAdApi.get().setPersonalRecommendAd(true);
                    }

                    @Override
                    public void onInitializeFail(int errcode, String msg) {
                        Log.d(TAG, "onInitializeFail: errcode==" + errcode + "msg===" + msg);
                    }
                });
            }

            @Override
            public void onInitFailed(int errorCode, String errorMsg) {
                // 初始化失败
                Log.d(TAG, String.format("onInitFailed: code: %1d,  msg: %2s", errorCode, errorMsg));

            }
        });
        // Runs right after the ad init call, without waiting for its callback, and is skipped when
        // no Umeng key is set; preInit precedes init, both with channel CH233.
        if(!WindowHelper.UMENG.equals("")){
            //友盟使用
            //预初始化
            UMConfigure.preInit(mactivity, WindowHelper.UMENG, "CH233");
            //第三个参数为渠道
            UMConfigure.init(mactivity, WindowHelper.UMENG, "CH233", UMConfigure.DEVICE_TYPE_PHONE, null);
        }
    }

}
