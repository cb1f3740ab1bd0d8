/*
 * Static helpers turn a resource name into its id with Resources.getIdentifier in the context's
 * package, then load the string, drawable or view that id names. Overloads without a Context use
 * the application context from AppContext. Several methods are aliases with the same result, such
 * as getLayoutId, getLayoutIdByName and getLayoutRes, or findView and findViewByName.
 */
package com.meta.android.mpg.foundation.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.meta.android.mpg.mix.util2.AppContext;

/**
 * Finds the SDK's resources by name (getIdentifier in the app's package); an unknown name gives
 * id 0.
 */
public class ResUtils {

    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return id(context, name, "id");
    }

    public static int getId(String name) {
        return getId(AppContext.get(), name);
    }

    public static int getViewId(String name) {
        return getId(name);
    }

    public static int getLayout(Context context, String name) {
        return id(context, name, "layout");
    }

    public static int getLayout(String name) {
        return getLayout(AppContext.get(), name);
    }

    public static int getLayoutId(String name) {
        return getLayout(name);
    }

    public static int getLayoutIdByName(String name) {
        return getLayout(name);
    }

    public static int getLayoutRes(String name) {
        return getLayout(name);
    }

    public static int getStyleRes(Context context, String name) {
        return id(context, name, "style");
    }

    public static int getDrawableId(String name) {
        return id(AppContext.get(), name, "drawable");
    }

    public static int getDrawable(String name) {
        return getDrawableId(name);
    }

    /**
     * The drawable itself, not its id.
     */
    public static Drawable loadDrawable(String name) {
        // Context.getDrawable throws Resources.NotFoundException for id 0, so an unknown name
        // fails here instead of giving null.
        return AppContext.get().getDrawable(getDrawableId(name));
    }

    public static int getStringId(String name) {
        return id(AppContext.get(), name, "string");
    }

    /**
     * The string, formatted with the arguments when there are any.
     */
    public static String getString(String name, Object... args) {
        int id = getStringId(name);
        // With no arguments the raw string comes back, so a '%' in it is not treated as a format;
        // an unknown name throws Resources.NotFoundException in both branches.
        return args.length == 0 ? AppContext.get().getString(id) : AppContext.get().getString(id, args);
    }

    public static String formatString(String name, Object... args) {
        return getString(name, args);
    }

    public static View findView(View root, String name) {
        return root.findViewById(getId(name));
    }

    public static View findView(Activity activity, String name) {
        return activity.findViewById(getId(name));
    }

    public static View findViewByName(View root, String name) {
        return findView(root, name);
    }

    public static View findViewAndClick(View root, String name, View.OnClickListener listener) {
        View view = findView(root, name);
        // A name that finds no view gives null here, and setting the listener then throws a
        // NullPointerException.
        view.setOnClickListener(listener);
        return view;
    }

    public static void bindClick(View root, String name, View.OnClickListener listener) {
        findViewAndClick(root, name, listener);
    }
}
