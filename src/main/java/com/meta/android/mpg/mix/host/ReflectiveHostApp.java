package com.meta.android.mpg.mix.host;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.util2.Logger;
import com.meta.android.mpg.mix.util2.StringDecoder;
import com.meta.android.mpg.mix.util2.ViewRegistry;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * the implementation of {@link HostApp}, which invoke methods in target class by reflection.
 */
final class ReflectiveHostApp implements HostApp {
    private static final String TAG = "fGa";
    private static final String targetViewMarker = StringDecoder.decode("");
    private static final String hostConfigClass = StringDecoder.decode("");
    private static final String modulesManagerClass = StringDecoder.decode("");
    private static final String loginModuleClass = StringDecoder.decode("");
    private static final String homeModuleClass = StringDecoder.decode("");

    static {
        // decoded, but the result is not kept
        StringDecoder.decode("");
    }

    private String versionName;
    private int versionCode;

    private WeakReference<Context> contextRef;

    private ReflectiveHostApp() {
    }

    private Class<?> loadClass(String className) throws ClassNotFoundException {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        ClassLoader classLoader = context.getClassLoader();
        return Class.forName(className, false, classLoader);
    }

    private Object getModule(Class<?> moduleClass) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        ClassLoader classLoader = context.getClassLoader();
        Class<?> modulesMgrCls = Class.forName(modulesManagerClass, false, classLoader);
        Method getMethod = modulesMgrCls.getMethod("get", Class.class);
        Object instance = modulesMgrCls.getField("INSTANCE").get(null);
        return getMethod.invoke(instance, moduleClass);
    }

    private List<View> getChildViews(View v) {
        List<View> allChildViews = new ArrayList<>();
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                allChildViews.add(viewGroup.getChildAt(i));
            }
        }
        return allChildViews;
    }

    public static ReflectiveHostApp getInstance() {
        return InstanceHolder.instance;
    }

    private Context fetchContext() {
        try {
            ArrayList<View> views = ViewRegistry.getViews();
            if (views == null) {
                Logger.log(new Object[]{TAG + "没有拿到的view列表"});
                return null;
            }
            Logger.log(new Object[]{TAG + "拿到的view列表" + views.size()});

            for (View v : views) {
                if (v.toString().contains(targetViewMarker)) {
                    Logger.log(new Object[]{TAG, targetViewMarker, v.toString()});
                    List<View> childViews = getChildViews(v);
                    if (!childViews.isEmpty()) {
                        return childViews.get(0).getContext();
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(new Object[]{"fetchContext Exception", e.toString()});
        }
        return null;
    }

    public boolean loadHostConfig() {
        try {
            Class<?> configClass = loadClass(hostConfigClass);
            Field versionCodeField = configClass.getField("META_VERSION_CODE");
            Field versionNameField = configClass.getField("META_VERSION_NAME");
            versionCode = versionCodeField.getInt(null);
            versionName = String.valueOf(versionNameField.get(null));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(new Object[]{TAG, "invokeMetaConfig Exception", e.toString()});
        }
        return false;
    }

    @Override
    public Context getContext() {
        if (!HostEnvironmentProvider.get().isInsideCache())
            return null;
        if (contextRef == null || contextRef.get() == null)
            contextRef = new WeakReference<>(fetchContext());
        return contextRef.get();
    }

    @Override
    public int getVersionCode() {
        if (!HostEnvironmentProvider.get().isInsideCache())
            return 9999999;
        if (versionCode == 0)
            loadHostConfig();
        return versionCode;
    }

    @Override
    public boolean goHome() {
        Context c = getContext();
        if (c == null) {
            return false;
        }
        try {
            Class<?> home = loadClass(homeModuleClass);
            Method goHomeMethod = home.getMethod("goHome", Context.class);
            goHomeMethod.invoke(getModule(home), c);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(new Object[]{TAG, "invokeGoHome Exception", e.toString()});
        }
        return false;
    }

    @Override
    public boolean refreshUserInfo() {
        Context c = getContext();
        if (c == null) {
            return false;
        }
        try {
            CallbackHandler callbackHandler = new CallbackHandler();

            Class<?> loginModule = loadClass(loginModuleClass);
            Class<?> function1 = loadClass("kotlin.jvm.functions.Function1");

            Object func = Proxy.newProxyInstance(c.getClassLoader(),
                    new Class[]{function1}, callbackHandler);
            Method refreshMethod = loginModule.getMethod("refreshUserInfo", function1);
            refreshMethod.invoke(getModule(loginModule), func);

            Logger.log(new Object[]{TAG, "refreshUserInfo invoke"});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(new Object[]{TAG, "invokeMetaRefreshUserInfo Exception", e.toString()});
        }
        return false;
    }

    @Override
    public boolean login() {
        Context c = getContext();
        if (c == null) {
            return false;
        }
        try {
            Class<?> loginModuleCls = loadClass(loginModuleClass);
            Method loginMethod = loginModuleCls.getMethod("gotoLogin", Context.class, String.class);
            loginMethod.invoke(getModule(loginModuleCls), c,
                    SdkCore.getInstance().getPackageName());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(new Object[]{TAG, "invokeLogin Exception", e.toString()});

        }
        return false;
    }

    @Override
    public String getVersionName() {
        if (!HostEnvironmentProvider.get().isInsideCache())
            return "99.99.99.99";
        if (versionName == null)
            loadHostConfig();
        return versionName;
    }

    static class CallbackHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            try {
                if ("invoke".equals(method.getName())) {
                    return args[0];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private static class InstanceHolder {
        private static final ReflectiveHostApp instance = new ReflectiveHostApp();
    }
}
