package com.meta.android.mpg.mix.util2;

import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The root views of this process's windows, read from the platform's WindowManagerGlobal.
 */
public class ViewRegistry {

    /**
     * @return a copy of the list; null when the platform doesn't give it
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<View> getViews() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            // mViews is a hidden platform field; where reflection on it is blocked, this throws
            // and the method returns null.
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            // Copied, so callers can iterate while windows are added or removed.
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (Exception e) {
            // Any failure, whether in reflection or the cast, is logged and gives null.
            Logger.w("getViews", e);
            return null;
        }
    }
}
