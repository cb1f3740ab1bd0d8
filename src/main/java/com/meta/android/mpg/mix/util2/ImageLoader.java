/*
 * Loads remote images into ImageViews. loadImage records the wanted URL per view, shows the
 * optional placeholder, then fetches, decodes and optionally rounds the bitmap on the TaskExecutor
 * IO executor. The result is posted to the main thread, where it is applied only if the view still
 * wants that URL. Empty URLs and failed loads both end in showError, which does nothing when no
 * error drawable name is given.
 */
package com.meta.android.mpg.mix.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.widget.ImageView;

import com.meta.android.mpg.foundation.internal.ResUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads an image URL into an ImageView: fetched and decoded in the background, set on the main
 * thread. Placeholder and error images are drawables given by name.
 */
public class ImageLoader {
    /**
     * The URL each view shows last, so that a late answer for a recycled view is dropped.
     */
    private static final Map<ImageView, String> REQUESTS = new WeakHashMap<>();

    public static void load(ImageView view, String url) {
        loadImage(view, url, 0, null, null, null);
    }

    public static void load(ImageView view, String url, int radiusPx, String placeholderRes, String errorRes, Runnable onLoaded) {
        loadImage(view, url, radiusPx, placeholderRes, errorRes, onLoaded);
    }

    public static void loadRoundImage(ImageView view, String url, int radiusPx) {
        loadImage(view, url, radiusPx, null, null, null);
    }

    /**
     * @param radiusPx corner radius, 0 for square corners
     * @param onLoaded run on the main thread once the image is set; may be null
     */
    public static void loadImage(final ImageView view, final String url, final int radiusPx,
                                 String placeholderRes, final String errorRes, final Runnable onLoaded) {
        if (view == null) {
            return;
        }
        // The map is written on the caller's thread and read in the main-thread callback, so every
        // access holds its lock; the weak keys let entries go once a view is otherwise
        // unreachable.
        synchronized (REQUESTS) {
            REQUESTS.put(view, url);
        }
        // The placeholder goes in before the URL check, so an empty URL still shows it unless an
        // error drawable replaces it.
        if (placeholderRes != null) {
            view.setImageResource(ResUtils.getDrawableId(placeholderRes));
        }
        // The map already holds this URL, so an empty one also cancels any earlier load for the
        // view: that load's answer fails the check below and is dropped.
        if (TextUtils.isEmpty(url)) {
            showError(view, errorRes);
            return;
        }
        TaskExecutor.getInstance().ioExecutor().execute(() -> {
            Bitmap bitmap = fetch(url);
            // Rounding happens here on the IO thread, so the main thread only sets the finished
            // bitmap.
            final Bitmap shown = bitmap != null && radiusPx > 0 ? round(bitmap, radiusPx) : bitmap;
            MainThread.post(() -> {
                synchronized (REQUESTS) {
                    // A later load for the same view with a different URL makes this answer stale;
                    // two loads of the same URL both pass, and the view is set twice.
                    if (!url.equals(REQUESTS.get(view))) {
                        return;
                    }
                }
                if (shown == null) {
                    showError(view, errorRes);
                    return;
                }
                view.setImageBitmap(shown);
                if (onLoaded != null) {
                    onLoaded.run();
                }
            });
        });
    }

    private static void showError(ImageView view, String errorRes) {
        if (errorRes != null) {
            view.setImageResource(ResUtils.getDrawableId(errorRes));
        }
    }

    private static Bitmap fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading may each wait up to 10 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            // Any failure, such as no connection, a timeout, or an HTTP error status that makes
            // getInputStream throw, is logged and gives null; decodeStream also gives null when
            // the body isn't an image.
            Logger.w("load image failed", url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static Bitmap round(Bitmap src, float radius) {
        // A new ARGB_8888 bitmap starts transparent, so the corners left outside the rounded
        // rectangle stay see-through; the CLAMP shader maps the source one to one because both
        // bitmaps are the same size.
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
        return out;
    }
}
