package call.recorder.phone.recording.utility;

import android.util.Log;

import call.recorder.phone.recording.BuildConfig;

/**
 * Debug log with a fixed tag. d() only logs when BuildConfig.LOG_DEBUG is set.
 */
public class Logger {
    private static final String TAG = "CallRecorder";

    public static void d(String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
