// Stand-in for com.mopub.common.logging.MoPubLog (MoPub SDK 5.x, not served): writes to logcat.
package com.mopub.common.logging;

import android.util.Log;

import java.util.Arrays;

public class MoPubLog {
    private static final String TAG = "MoPub";

    public enum LogLevel { INFO }

    public interface MPLogEventType {
    }

    public enum AdapterLogEvent implements MPLogEventType {
        LOAD_ATTEMPTED, LOAD_SUCCESS, LOAD_FAILED, SHOW_SUCCESS, CLICKED
    }

    public static void log(MPLogEventType event, Object... args) {
        Log.v(TAG, event + " " + Arrays.toString(args));
    }

    public static void log(String identifier, MPLogEventType event, Object... args) {
        Log.v(TAG, "[" + identifier + "] " + event + " " + Arrays.toString(args));
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
