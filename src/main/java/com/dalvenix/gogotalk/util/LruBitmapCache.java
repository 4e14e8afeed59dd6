package com.dalvenix.gogotalk.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache for the Volley ImageLoader, sized to an eighth of the heap and counted in KiB.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String p_strKey, Bitmap p_bitmap) {
        return p_bitmap.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String p_strUrl) {
        return get(p_strUrl);
    }

    @Override
    public void putBitmap(String p_strUrl, Bitmap p_bitmap) {
        put(p_strUrl, p_bitmap);
    }
}
