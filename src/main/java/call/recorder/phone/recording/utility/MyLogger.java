package call.recorder.phone.recording.utility;

import android.util.Log;

/**
 * Log with a tag chosen per user, e.g. MyLogger.getLogger("PlayerController").
 */
public class MyLogger {
    private final String mTag;

    private MyLogger(String tag) {
        mTag = tag;
    }

    public static MyLogger getLogger(String tag) {
        return new MyLogger(tag);
    }

    public void v(String msg) {
        Log.v(mTag, String.valueOf(msg));
    }

    public void d(String msg) {
        Log.d(mTag, String.valueOf(msg));
    }

    public void i(String msg) {
        Log.i(mTag, String.valueOf(msg));
    }

    public void e(String msg) {
        Log.e(mTag, String.valueOf(msg));
    }

    public void e(String msg, Throwable tr) {
        Log.e(mTag, String.valueOf(msg), tr);
    }
}
