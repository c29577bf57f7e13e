/*
 * Keeps a process-wide handle to the Application object so that activities can reach one Volley
 * request queue, and an image loader that sends through that same queue. Both are built on first
 * use and reused afterwards. getInstance returns null until onCreate has run.
 */
package com.cyvania.pathfinderacademy;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one request queue that every screen sends through, and the one image
 * loader that the adapters use for NetworkImageView.
 */
public class AppController extends Application {

    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // LruCache counts entries here, not bytes, so at most 20 bitmaps keyed by URL stay in
            // memory; putting a 21st drops the least recently used one.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }
}
