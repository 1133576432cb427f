// Stand-in for com.mopub.nativeads.NativeImageHelper (MoPub SDK 5.x fork, not served): nothing is
// downloaded, so caching fails (on the main looper) and image views stay as they are.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.List;

public class NativeImageHelper {
    public interface ImageListener {
        void onImagesCached();

        void onImagesFailedToCache(NativeErrorCode errorCode);
    }

    /** Fork addition. */
    public interface LoadImageListener {
        void onImageLoaded();

        void onImageFailedToLoad();
    }

    public static void preCacheImages(Context context, List<String> imageUrls, final ImageListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onImagesFailedToCache(NativeErrorCode.CONNECTION_ERROR);
            }
        });
    }

    public static void loadImageView(String url, ImageView imageView) {
    }

    /** Fork addition. */
    public static void loadImageView(String url, ImageView imageView, LoadImageListener listener) {
        if (listener != null) {
            listener.onImageFailedToLoad();
        }
    }
}
