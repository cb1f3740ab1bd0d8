/*
 * Process-wide singleton that holds SDK state: app id, application context, package name, a gift
 * catalog and the init config. init must run first, because it stores the context that the
 * preference reads and writes depend on. It also initializes the app context helper, the host
 * environment provider and the HTTP client. The init config is written to preferences when set and
 * restored from them on the first get.
 */
package com.meta.android.mpg.mix.core;

import android.app.Application;
import android.content.Context;

import com.meta.android.mpg.mix.host.HostEnvironmentProvider;
import com.meta.android.mpg.mix.bean.GiftCatalog;
import com.meta.android.mpg.mix.bean.InitConfig;
import com.meta.android.mpg.mix.bean.LinkItem;
import com.meta.android.mpg.mix.net.HeaderManager;
import com.meta.android.mpg.mix.net.HeaderProvider;
import com.meta.android.mpg.mix.net.HttpClient;
import com.meta.android.mpg.mix.params.CommonParams;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DebugLog;
import com.meta.android.mpg.mix.util2.JsonUtils;
import com.meta.android.mpg.mix.util2.Logger;
import com.meta.android.mpg.mix.util2.PrefsUtils;

import java.util.List;
import java.util.Map;

/**
 * sdk核心工具类
 *
 */
public final class SdkCore {
    private String appId;
    private Context context;
    /**
     * Created eagerly, so getRegistry never returns null, even before init.
     */
    private GiftCatalog registry = new GiftCatalog();
    private String packageName;

    private SdkCore() {
    }

    /**
     * Every request made through HttpClient gets CommonParams as headers, read on each call
     * rather than captured once.
     */
    private void initNetwork(Context context) {
        HttpClient.getInstance().init(context);
        // The headers come from CommonParams.build() on each request, so values that change later
        // are picked up without registering again.
        HeaderManager.getInstance().addProvider(new HeaderProvider() {
            @Override
            public Map<String, String> getHeaders() {
                return CommonParams.build();
            }
        });
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final SdkCore instance = new SdkCore();
    }

    public static SdkCore getInstance() {
        return SingletonHolder.instance;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * 初始化
     *
     */
    public void init(Context context, String appId) {
        if (context == null) {
            Logger.e(" context is null,please init sdk first.");
            return;
        }

        DebugLog.init();

        // Only the application context is kept, so the singleton never holds on to an Activity.
        this.context = context.getApplicationContext();
        this.packageName = context.getPackageName();
        this.appId = appId;

        AppContext.init((Application) this.context);

        // 初始化模块提供器
        HostEnvironmentProvider.get().init(this.context);

        //初始化网络
        initNetwork(this.context);
    }

    private InitConfig initConfig;

    /**
     * A null config is ignored and the earlier one stays. A non-null config is also stored as JSON
     * so that getInitConfig can restore it in a later process.
     */
    public void setInitConfig(InitConfig initConfig) {
        if (initConfig != null) {
            this.initConfig = initConfig;
            PrefsUtils.putString(context, "init-config", JsonUtils.toJson(initConfig));
        }
    }

    public void addPresetItems(List<LinkItem> items) {
        getRegistry().setItems(items);
    }

    public GiftCatalog getRegistry() {
        return registry;
    }


    /**
     * Falls back to preferences when nothing was set in this process. If nothing was ever stored,
     * a new default InitConfig is returned on each call and is not cached.
     */
    public InitConfig getInitConfig() {
        if (initConfig == null) {
            String json = PrefsUtils.getString(context, "init-config", null);
            if (json != null) {
                initConfig = JsonUtils.fromJson(json, InitConfig.class);
            }
        }
        return initConfig != null ? initConfig : new InitConfig();
    }

    public String getPackageName() {
        return packageName;
    }

}
