/*
 * Reaches an analytics library inside the host app through reflection, looking its classes up by
 * name in the host's class loader and caching them in the fields of one shared instance.
 * createEvent builds an event object with a constructor chosen by the host version code. sendEvent
 * passes that event through the library's kind, put and send calls in that order. sendEvent looks
 * up kind with the eventClass that createEvent loaded, so createEvent must have run first.
 * getToggleValue and sendEvent pass reflection errors to their callers, while createEvent catches
 * them and returns null.
 */
package com.meta.android.mpg.mix.analytics;

import android.content.Context;

import com.meta.android.mpg.mix.host.HostAppProvider;
import com.meta.android.mpg.mix.util2.Logger;
import com.meta.android.mpg.mix.util2.StringDecoder;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public final class AnalyticsReflector {

    private static AnalyticsReflector instance;
    private Class<?> eventClass;
    private Class<?> toggleControlClass, builderClass;
    private Class analyticsClass;

    private Method sendMethod;
    private Method putMethod, kindMethod, toggleGetMethod;
    private Constructor eventConstructor;
    public static final String toggleControlClassName = StringDecoder.decode("Y29tLm1ldGEuYW5hbHl0aWNzLmxpYnJhLlRvZ2dsZUNvbnRyb2w=");
    public static final String eventClassName = StringDecoder.decode("Y29tLm1ldGEuYW5hbHl0aWNzLkV2ZW50");
    public static final String analyticsClassName = StringDecoder.decode("Y29tLm1ldGEuYW5hbHl0aWNzLkFuYWx5dGljcw==");
    public static final String builderClassName = StringDecoder.decode("Y29tLm1ldGEuYW5hbHl0aWNzLkFuYWx5dGljcyRCdWlsZGVy");


    /**
     * Builds the shared instance on first use; the lock and the second null check stop two racing
     * threads from each creating one.
     */
    public static AnalyticsReflector getInstance() {
        if (instance == null) {
            synchronized (AnalyticsReflector.class) {
                if (instance == null) {
                    instance = new AnalyticsReflector();
                }
            }
        }

        return instance;
    }


    /**
     * Returns null while the host has no context yet, so callers must check for null before using
     * the class.
     */
    private Class<?> loadClass(String name) throws ClassNotFoundException {
        Context ctx = HostAppProvider.get().getContext();
        if (ctx == null) {
            return null;
        }
        // Passing false loads the class without running its static initializers at lookup time.
        return Class.forName(name, false, ctx.getClassLoader());
    }


    /**
     * The getValue method is resolved once and kept in toggleGetMethod for later calls.
     */
    public <T> Object getToggleValue(String configId, T defValue) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        if (toggleControlClass == null || toggleGetMethod == null) {
            toggleControlClass = loadClass(toggleControlClassName);
            toggleGetMethod = toggleControlClass.getDeclaredMethod("getValue", String.class, Object.class);
            toggleGetMethod.setAccessible(true);
        }

        // The Class object is passed as the invoke target, which reflection ignores only when
        // getValue is static.
        return toggleGetMethod.invoke(toggleControlClass, configId, defValue);
    }


    public Object createEvent(String kind, String name) {
        Object event = null;
        try {
            // The class is cached after the first successful load, but the constructor below is
            // looked up again on every call.
            if (eventClass == null) {
                eventClass = loadClass(eventClassName);
            }
            if (eventClass == null) {
                return null;
            }
            // Host versions in [2470000, 3000000) use the three-argument event constructor
            int versionCode = HostAppProvider.get().getVersionCode();
            if (versionCode < 3000000 && versionCode >= 2470000) {
                eventConstructor = eventClass.getDeclaredConstructor(String.class, String.class, boolean.class);
                // The third argument is always false.
                event = eventConstructor.newInstance(kind, name, false);
            } else {
                // Any version outside that range lands here, e.g. 2469999 or exactly 3000000 both
                // use the two-argument constructor.
                eventConstructor = eventClass.getDeclaredConstructor(String.class, String.class);
                event = eventConstructor.newInstance(kind, name);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return event;
    }


    public void sendEvent(final Object event, final Map<String, Object> param) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Both classes are loaded again if either was missing, and a null context leaves them null
        // so the method returns without sending.
        if (analyticsClass == null || builderClass == null) {
            analyticsClass = loadClass(analyticsClassName);
            builderClass = loadClass(builderClassName);
        }

        if (analyticsClass == null || builderClass == null) {
            return;
        }

        // These three methods are resolved again on every send rather than reused from the fields.
        putMethod = builderClass.getDeclaredMethod("put", Map.class);
        sendMethod = builderClass.getDeclaredMethod("send");
        kindMethod = analyticsClass.getDeclaredMethod("kind", eventClass);
        Method.setAccessible(new AccessibleObject[]{this.putMethod, this.sendMethod, this.kindMethod}, true);
        Logger.info("Event is ok =%s, Analytics is ok=%s, ToggleControl is ok=%s", eventClass != null, analyticsClass != null, toggleControlClass != null);

        // kind is invoked with a null target, so it is a static factory; its result is the
        // builder, put returns the object send is called on.
        Object builder = kindMethod.invoke(null, event);
        Object result = putMethod.invoke(builder, param);
        sendMethod.invoke(result);
    }
}
