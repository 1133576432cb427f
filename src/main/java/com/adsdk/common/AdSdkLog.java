package com.adsdk.common;

import android.util.Log;

/**
 * it's log utils
 */

public final class AdSdkLog {

    /**
     * Fixed prefix. Tag.toString puts it before every tag, and wtfStack logs under it alone.
     */
    private static final String TAG = "AdSdkLog";

    /**
     * volatile, so a change made on the config thread started by AdSdkManager is seen by logging
     * threads without locking. It gates only the v, d and i methods and the trace dump; w, e and
     * wtf always log.
     */
    private static volatile boolean mDebug = false;
    private static AdSdkLog mInstance;

    /**
     * The instance holds no state. It exists only so getCodeAddress can name this class when
     * skipping its own frames.
     */
    public static synchronized AdSdkLog getInstance() {
        if (mInstance == null) {
            mInstance = new AdSdkLog();
        }
        return mInstance;
    }

    /**
     * it's log open is true and closed is false.
     *
     * @return true if log open.
     */
    public static boolean isDebug() {
        return mDebug;
    }

    /**
     * it's log open whiner or not
     *
     * @param enabled whether to open the debug log
     */
    public static void enableDebug(boolean enabled) {
        mDebug = enabled;
    }

    /**
     * Send a simple log with the code address.
     */
    public static void v() {
        if (mDebug) {
            Log.v(TAG, getCodeAddress());
        }
    }

    /**
     * Send a simple log message.
     */
    public static void v(String msg) {
        // An empty name makes the logged tag just the prefix, for example "AdSdkLog".
        v("", msg);
    }

    private static String getCodeAddress() {
        // Native, Thread and AdSdkLog frames are skipped, so the first frame left is the caller,
        // formatted like "[ Main.java:42 ]". Returns null if no frame qualifies, and callers then
        // concatenate it as the text "null".
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace == null) {
            return null;
        }

        for (StackTraceElement element : stackTrace) {
            if (!element.isNativeMethod()
                    && !element.getClassName().equals(Thread.class.getName())
                    && !element.getClassName().equals(getInstance().getClass().getName())) {
                return "[ " + element.getFileName() + ":"
                        + element.getLineNumber() + " ]";
            }
        }
        return null;
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @return The number of bytes written.
     */
    public static int v(String tag, String msg) {
        return v(new Tag(tag), msg);
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @return The number of bytes written.
     */
    public static int i(String tag, String msg) {
        return i(new Tag(tag), msg);
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @return The number of bytes written.
     */
    public static int d(String tag, String msg) {
        return d(new Tag(tag), msg);
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @return The number of bytes written.
     */
    public static int w(String tag, String msg) {
        return w(new Tag(tag), msg);
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @return The number of bytes written.
     */
    public static int e(String tag, String msg) {
        return e(new Tag(tag), msg);
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @return The number of bytes written.
     */
    public static int wtf(String tag, String msg) {
        return wtf(new Tag(tag), msg);
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @return The number of bytes written.
     */
    public static int wtfStack(String tag, String msg) {
        return wtfStack(new Tag(tag), msg);
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @return The number of bytes written.
     */
    public static int v(String tag, String msg, Throwable tr) {
        // tr must be non-null. A Throwable without a message has its stack printed to stderr and
        // gets placeholder text. Only the message, not the trace, reaches the log. The code
        // address is added here and again by the Tag overload, so it appears twice.
        String exMsg = tr.getMessage();
        if (null == exMsg) {
            tr.printStackTrace();
            exMsg = "no exception msg!";
        }
        return v(tag, (getCodeAddress() + " Excetpion: " + exMsg + " msg: " + msg));
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @return The number of bytes written.
     */
    public static int d(String tag, String msg, Throwable tr) {
        // Same handling as the v variant. Logged only when debug is on.
        String exMsg = tr.getMessage();
        if (null == exMsg) {
            tr.printStackTrace();
            exMsg = "no exception msg!";
        }
        return d(tag, (getCodeAddress() + " Excetpion: " + exMsg + " msg: " + msg));
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @return The number of bytes written.
     */
    public static int i(String tag, String msg, Throwable tr) {
        String exMsg = tr.getMessage();
        if (null == exMsg) {
            tr.printStackTrace();
            exMsg = "no exception msg!";
        }
        return i(tag, (getCodeAddress() + " Excetpion: " + exMsg + " msg: " + msg));
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @return The number of bytes written.
     */
    public static int w(String tag, String msg, Throwable tr) {
        // Same handling as the v variant, but logged whatever the debug flag says.
        String exMsg = tr.getMessage();
        if (null == exMsg) {
            tr.printStackTrace();
            exMsg = "no exception msg!";
        }
        return w(tag, (getCodeAddress() + " Excetpion: " + exMsg + " msg: " + msg));
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @return The number of bytes written.
     */
    public static int e(String tag, String msg, Throwable tr) {
        String exMsg = tr.getMessage();
        if (null == exMsg) {
            tr.printStackTrace();
            exMsg = "no exception msg!";
        }
        return e(tag, (getCodeAddress() + " Excetpion: " + exMsg + " msg: " + msg));
    }

    /**
     * Send a log message.
     *
     * @param tag Used to identify the source of a log message
     * @return The number of bytes written.
     */
    public static int wtf(String tag, Throwable tr) {
        // Same handling as the other Throwable variants, with no msg part.
        String exMsg = tr.getMessage();
        if (null == exMsg) {
            tr.printStackTrace();
            exMsg = "no exception msg!";
        }
        return wtf(tag, (getCodeAddress() + " Excetpion: " + exMsg));
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @return The number of bytes written.
     */
    public static int wtf(String tag, String msg, Throwable tr) {
        String exMsg = tr.getMessage();
        if (null == exMsg) {
            tr.printStackTrace();
            exMsg = "no exception msg!";
        }
        return wtf(tag, (getCodeAddress() + " Excetpion: " + exMsg + " msg: " + msg));
    }

    /**
     * check log tag is or not disable
     *
     * @param tag  Used to identify the source of a log message
     * @param level The priority level to check.
     * @return Whether or not that this is allowed to be logged.
     */
    public static boolean isLoggable(String tag, int level) {
        // Checks the tag exactly as given, without the prefix that Tag adds to logged tags.
        return Log.isLoggable(tag, level);
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @return The number of bytes written.
     */
    public static int v(Tag tag, String msg) {
        // Returns 0 when debug is off, as if nothing was written.
        if (mDebug) {
            return Log.v(tag.toString(), (getCodeAddress() + " - " + msg));
        } else {
            return 0;
        }
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @return The number of bytes written.
     */
    public static int d(Tag tag, String msg) {
        if (mDebug) {
            return Log.d(tag.toString(), (getCodeAddress() + " - " + msg));
        } else {
            return 0;
        }
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @return The number of bytes written.
     */
    public static int i(Tag tag, String msg) {
        if (mDebug) {
            return Log.i(tag.toString(), (getCodeAddress() + " - " + msg));
        } else {
            return 0;
        }
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @return The number of bytes written.
     */
    public static int w(Tag tag, String msg) {
        // Not gated by the debug flag: warnings, errors and wtf always reach the log.
        return Log.w(tag.toString(), (getCodeAddress() + " - " + msg));
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @return The number of bytes written.
     */
    public static int e(Tag tag, String msg) {
        return Log.e(tag.toString(), (getCodeAddress() + " - " + msg));
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @return The number of bytes written.
     */
    public static int wtf(Tag tag, String msg) {
        return Log.wtf(tag.toString(), (getCodeAddress() + " - " + msg));
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @return The number of bytes written.
     */
    public static int wtfStack(Tag tag, String msg) {
        // Logs under the bare prefix; the given tag is not used.
        return Log.wtf(TAG, getCodeAddress() + " - " + msg);
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @param tr   An exception to log
     * @return The number of bytes written.
     */
    public static int v(Tag tag, String msg, Throwable tr) {
        if (mDebug) {
            // Passes tr to Log, so the full trace is logged. The String-tag overloads log only its
            // message.
            return Log.v(tag.toString(), (getCodeAddress() + " - " + msg), tr);
        } else {
            return 0;
        }
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @param tr   An exception to log
     * @return The number of bytes written.
     */
    public static int i(Tag tag, String msg, Throwable tr) {
        if (mDebug) {
            return Log.i(tag.toString(), (getCodeAddress() + " - " + msg), tr);
        } else {
            return 0;
        }
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @param tr   An exception to log
     * @return The number of bytes written.
     */
    public static int d(Tag tag, String msg, Throwable tr) {
        if (mDebug) {
            return Log.d(tag.toString(), (getCodeAddress() + " - " + msg), tr);
        } else {
            return 0;
        }
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @param tr   An exception to log
     * @return The number of bytes written.
     */
    public static int w(Tag tag, String msg, Throwable tr) {
        return Log.w(tag.toString(), (getCodeAddress() + " - " + msg), tr);
    }

    /**
     * Send a log message.
     *
     * @param tag  Used to identify the source of a log message
     * @param msg  The message you would like logged.
     * @param tr   An exception to log
     * @return The number of bytes written.
     */
    public static int e(Tag tag, String msg, Throwable tr) {
        return Log.e(tag.toString(), (getCodeAddress() + " - " + msg), tr);
    }


    /**
     * Handy function to get a loggable stack trace from a Throwable.
     * It show thread exception stack
     *
     * @param tr An exception to log.
     */
    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    /**
     * print thread stack trace in log.
     * it is only logged when debug is enabled.
     */
    public static void printThreadStackTrace() {
        // The trace is built even when debug is off; only the output is gated.
        String traceInfo = "\n-------------------------------------------------------------";
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        // Starting at -3 skips the first three frames and numbers the rest from 1, so the fourth
        // frame prints as 1.
        int i = -3;
        for (StackTraceElement traceElement : traceElements) {
            if (++i > 0) {
                traceInfo += "\n" + i + "\t" + traceElement;
            }
        }
        traceInfo += "\n-------------------------------------------------------------";
        if (mDebug) {
            Log.v(TAG, traceInfo);
        }
    }

    /**
     * toString joins prefix and name with no separator, so new Tag("Net") logs as "AdSdkLogNet".
     */
    public static final class Tag {

        final String tagName;

        /**
         * Construct a log tag
         *
         * @param name The tag used before the log message
         */
        public Tag(String name) {
            this.tagName = name;
        }

        /**
         * getTagName
         *
         * @return the log tag name
         */
        @Override
        public final String toString() {
            return TAG + tagName;
        }
    }

    /**
     * Priority constant for the println method; use Log.d.
     */
    public static final int DEBUG = Log.DEBUG;
    /**
     * Priority constant for the println method; use Log.i.
     */
    public static final int INFO = Log.INFO;
    /**
     * Priority constant for the println method; use Log.w.
     */
    public static final int WARN = Log.WARN;
    /**
     * Priority constant for the println method; use Log.e.
     */
    public static final int ERROR = Log.ERROR;
    /**
     * Priority constant for the println method; use Log.v.
     */
    public static final int VERBOSE = Log.VERBOSE;

    /**
     * Priority constant for the println method; use AdSdkLog.wtf.
     */
    public static final int ASSERT = Log.ASSERT;
    public static final int DEFAULT_VALUE = 0;

}
