package com.hm.eJobsUsers.networking;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One request queue and one image loader for the whole app. Bitmaps loaded through the image
 * loader are kept in theCache, which screens may clear (for example after a new profile photo).
 */
public class VolleySingleton {

    /**
     * Created on the first getInstance call; later calls return the same object and ignore the
     * context they pass.
     */
    private static VolleySingleton instance;

    /**
     * Bitmap memory cache behind getImageLoader(), sized in kilobytes to an eighth of the heap.
     */
    public static LruCache<String, Bitmap> theCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        // Sizes are counted in kilobytes, the same unit as the maximum above. With a 512 MB heap
        // the limit is 65536 KB, and a 1000x1000 ARGB_8888 bitmap (4,000,000 bytes) counts as
        // 3906.
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount() / 1024;
        }
    };

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private VolleySingleton(Context context) {
        // The application context keeps the queue alive across activities without holding one.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return theCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                theCache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot build two request queues.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
