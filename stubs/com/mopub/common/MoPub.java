// Stand-in for com.mopub.common.MoPub (MoPub SDK 5.x fork, not served). Nothing is contacted: the
// listener is told on the main looper that the SDK has started.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {
    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     final SdkInitializationListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitializationFinished();
                }
            });
        }
    }

    /** Fork addition. */
    public static void destroy() {
    }
}
