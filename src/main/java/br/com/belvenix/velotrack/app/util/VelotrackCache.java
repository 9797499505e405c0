package br.com.belvenix.velotrack.app.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide in-memory bitmap cache, sized to an eighth of the VM's memory.
 */
public class VelotrackCache {

    private static VelotrackCache instance = null;

    private final LruCache<String, Bitmap> mMemoryCache;

    public static VelotrackCache getInstance() {
        if (instance == null) {
            instance = new VelotrackCache();
        }
        return instance;
    }

    private VelotrackCache() {
        int kb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(kb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }
}
