/*
 * Decodes Base64-encoded images into Bitmaps and keeps them in a process-wide LRU cache whose key
 * is the Base64 string itself. getBitmap builds the cache lazily on its first call and sizes it to
 * one eighth of the VM's maximum heap in kilobytes. Each entry is weighed by its pixel byte count
 * in KB, so the LRU evicts once the summed weights pass that limit.
 */
package com.meta.android.mpg.mix.codec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.LruCache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class BitmapCache {
    private static int cacheSize = 0;//缓存图片需要占用空间的大小

    private static LruCache<String, Bitmap> cache;

    public static Bitmap getBitmap(String base64) {
        Bitmap bitmap = null;
        InputStream is = null;
        // e.g. a 256 MB max heap gives 262144 KB / 8 = 32768 KB of cache.
        if (cacheSize == 0) {
            //获取当前应用程序的缓存内存阈值
            cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8); // KB
        }
        if (cache == null) {
            cache = new LruCache<String, Bitmap>(cacheSize) {
                // The weight must use the same KB unit as cacheSize; a bitmap under 1 KB weighs 0.
                @Override
                public int sizeOf(String key, Bitmap bm) {
                    //需要返回单位为KB
                    return bm.getByteCount() / 1024;
                }
            };
        }
        try {
            Bitmap bm = cache.get(base64);
            if (bm != null) {
                bitmap = bm;
            } else {
                byte[] data = Base64.decode(base64, Base64.DEFAULT);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A 5 MB scratch buffer is allocated for each decode on a cache miss.
                options.inTempStorage = new byte[5 * 1024 * 1024];
                is = new ByteArrayInputStream(data);
                SoftReference<Bitmap> reference = new SoftReference<>
                        (BitmapFactory.decodeStream(is, null, options));
                bitmap = reference.get();
                reference.clear();
                // If decoding fails, bitmap is null; LruCache rejects null values, so the
                // exception lands in the catch and null is returned with nothing cached.
                cache.put(base64, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                // A garbage collection is requested after every call, hit or miss.
                System.gc();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
