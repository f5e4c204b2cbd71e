/*
 * Fetches an image URL on a shared cached thread pool, decodes it with BitmapFactory, and posts
 * one callback to the main looper: onSuccess with the bitmap or onFailed with a message. The
 * singleton is created on first use and keeps its pool for its whole lifetime. Every call makes
 * its own main-looper handler, so callbacks arrive in the order the loads finish, not the order
 * they were requested.
 */
package com.brilavan.core.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an http(s) or file URL off the main thread, decodes it and answers on the main thread.
 */
public class ImageLoader {
    private static ImageLoader instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public interface ImageLoadCallback {
        void onSuccess(String url, Bitmap bitmap);

        void onFailed(String url, String msg);
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void loadBitmap(Context context, final String url, final ImageLoadCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error;
                try {
                    // URLConnection handles both http(s) and file URLs. A malformed URL or an I/O
                    // failure goes to the catch block, and the exception's toString becomes the
                    // failure message.
                    URLConnection connection = new URL(url).openConnection();
                    // An HTTP status of 400 or above fails as "HTTP <code>" without reading the
                    // body. Connections that are not HTTP, such as file URLs, skip this check.
                    if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() >= 400) {
                        error = "HTTP " + ((HttpURLConnection) connection).getResponseCode();
                    } else {
                        try (InputStream in = connection.getInputStream()) {
                            // try-with-resources closes the stream even when decoding throws.
                            // decodeStream returns null for data it cannot decode, and that null
                            // becomes the "not an image" message.
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                        error = bitmap == null ? "not an image" : null;
                    }
                } catch (Exception e) {
                    error = e.toString();
                }
                // Copied into final locals so the main-thread runnable can capture them.
                final Bitmap result = bitmap;
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success depends only on the bitmap. If decoding succeeded but closing
                        // the stream then threw, the result still goes to onSuccess even though a
                        // message was set.
                        if (result != null) {
                            callback.onSuccess(url, result);
                        } else {
                            callback.onFailed(url, message);
                        }
                    }
                });
            }
        });
    }
}
