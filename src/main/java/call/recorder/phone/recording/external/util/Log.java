/*
 * Wraps android.util.Log in static methods that put a fixed prefix before each tag name and the
 * caller's file and line before each message. The String-tag overloads wrap the tag in a Tag and
 * delegate to the Tag overloads, and the Throwable overloads first fold the exception message into
 * the text. Only warn, error and wtf reach the platform log: the verbose, debug and info Tag
 * overloads return 0 without logging.
 */
package call.recorder.phone.recording.external.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public final class Log {

    public static final int DEBUG = android.util.Log.DEBUG;
    public static final int INFO = android.util.Log.INFO;
    public static final int WARN = android.util.Log.WARN;
    public static final int ERROR = android.util.Log.ERROR;
    public static final int VERBOSE = android.util.Log.VERBOSE;
    public static final int ASSERT = android.util.Log.ASSERT;
    public static final int DEFAULT_VALUE = 0;
    /**
     * Prefix that Tag.toString puts before every tag name.
     */
    private static final String TAG = "link_CF";
    private static Log mInstance;

    /**
     * Lazily created under the class lock; getCodeAddress uses this instance's class name to
     * recognise frames that belong to this class.
     */
    public static synchronized Log getInstance() {
        if (mInstance == null) {
            mInstance = new Log();
        }
        return mInstance;
    }

    /**
     * Uses an empty tag name, so the effective tag is the bare prefix; the call ends in the
     * verbose Tag overload, which does not log.
     */
    public static void v(final String msg) {
        v("", msg);
    }

    /**
     * Finds the first stack frame that is not native, not in Thread and not in this class, and
     * formats it as "[ Foo.java:42 ]". It returns null when no frame qualifies, and the
     * concatenations then show the text "null".
     */
    private static String getCodeAddress() {
        StackTraceElement[] array = Thread.currentThread().getStackTrace();
        String msg = null;
        if (array != null) {
            for (StackTraceElement item : array) {
                // skip those methods whose is native
                if (item.isNativeMethod())
                    continue;
                // skip the first caller method, since the first caller must be the method of Thread.
                if (item.getClassName().equals(Thread.class.getName()))
                    continue;
                // skip the second caller method, since the second caller method must be the method of this class.
                if (item.getClassName().equals(Log.getInstance().getClass().getName()))
                    continue;

                msg = "[ " + item.getFileName() + ":" + item.getLineNumber() + " ]";
                break;
            }
        }
        return msg;
    }

    /**
     * These overloads only wrap the tag; whether anything is written is decided by the Tag
     * overloads further down.
     */
    public static int v(final String tag, final String msg) {
        return v(new Tag(tag), msg);
    }

    public static int i(final String tag, final String msg) {
        return i(new Tag(tag), msg);
    }

    public static int d(final String tag, final String msg) {
        return d(new Tag(tag), msg);
    }

    public static int w(final String tag, final String msg) {
        return w(new Tag(tag), msg);
    }

    public static int e(final String tag, final String msg) {
        return e(new Tag(tag), msg);
    }

    public static int wtf(final String tag, final String msg) {
        return wtf(new Tag(tag), msg);
    }

    public static int wtfStack(final String tag, final String msg) {
        return wtfStack(new Tag(tag), msg);
    }

    /**
     * When the throwable has no message, its stack trace is printed through ThrowableExtension and
     * the placeholder text is used instead; passing a null e throws NullPointerException at
     * getMessage.
     */
    public static int v(final String tag, final String msg, final Throwable e) {
        String message = "no exception msg!";
        if (e.getMessage() == null)
            ThrowableExtension.printStackTrace(e);
        else
            message = e.getMessage();

        return v(tag, getCodeAddress() + " Excetpion: " + message + " msg: " + msg);
    }

    public static int d(final String tag, final String msg, final Throwable e) {
        String message = "no exception msg!";
        if (e.getMessage() == null)
            ThrowableExtension.printStackTrace(e);
        else
            message = e.getMessage();

        return d(tag, getCodeAddress() + " Excetpion: " + message + " msg: " + msg);
    }

    public static int i(final String tag, final String msg, final Throwable e) {
        String message = "no exception msg!";
        if (e.getMessage() == null)
            ThrowableExtension.printStackTrace(e);
        else
            message = e.getMessage();

        return i(tag, getCodeAddress() + " Excetpion: " + message + " msg: " + msg);
    }

    /**
     * For w, e and wtf the Tag overload prepends the caller address again, so the logged message
     * holds it twice, e.g. "[ Foo.java:10 ] - [ Foo.java:10 ] Excetpion: ...".
     */
    public static int w(final String tag, final String msg, final Throwable e) {
        String message = "no exception msg!";
        if (e.getMessage() == null)
            ThrowableExtension.printStackTrace(e);
        else
            message = e.getMessage();

        return w(tag, getCodeAddress() + " Excetpion: " + message + " msg: " + msg);
    }

    public static int e(final String tag, final String msg, final Throwable e) {
        String message = "no exception msg!";
        if (e.getMessage() == null)
            ThrowableExtension.printStackTrace(e);
        else
            message = e.getMessage();

        return e(tag, getCodeAddress() + " Excetpion: " + message + " msg: " + msg);
    }

    /**
     * Takes no separate message: only the exception message, or the placeholder, follows the
     * caller address.
     */
    public static int wtf(final String tag, final Throwable e) {
        String message = "no exception msg!";
        if (e.getMessage() == null)
            ThrowableExtension.printStackTrace(e);
        else
            message = e.getMessage();

        return wtf(tag, getCodeAddress() + " Excetpion: " + message);
    }

    public static int wtf(final String tag, final String msg, final Throwable e) {
        String message = "no exception msg!";
        if (e.getMessage() == null)
            ThrowableExtension.printStackTrace(e);
        else
            message = e.getMessage();

        return wtf(tag, getCodeAddress() + " Excetpion: " + message + " msg: " + msg);
    }

    /**
     * Passes the tag unchanged, without the TAG prefix that the Tag overloads add.
     */
    public static boolean isLoggable(final String tag, final int level) {
        return android.util.Log.isLoggable(tag, level);
    }

    // verbose, debug and info output is disabled
    public static int v(Tag tag, String msg) {
        // These levels return 0, while the enabled levels return whatever android.util.Log
        // returns.
        return 0;
    }

    public static int d(Tag tag, String msg) {
        return 0;
    }

    public static int i(Tag tag, String msg) {
        return 0;
    }

    /**
     * Logs under Tag.toString(), for example tag "link_CFRec" for new Tag("Rec"), with a message
     * such as "[ Foo.java:10 ] - text".
     */
    public static int w(Tag tag, String msg) {
        return android.util.Log.w(tag.toString(), getCodeAddress() + " - " + msg);
    }

    public static int e(Tag tag, String msg) {
        return android.util.Log.e(tag.toString(), getCodeAddress() + " - " + msg);
    }

    public static int wtf(Tag tag, String msg) {
        return android.util.Log.wtf(tag.toString(), getCodeAddress() + " - " + msg);
    }

    /**
     * Logs under the bare TAG; the tag argument is not read.
     */
    public static int wtfStack(Tag tag, String msg) {
        return android.util.Log.wtf(TAG, getCodeAddress() + " - " + msg);
    }

    public static int v(Tag tag, String msg, Throwable tr) {
        return 0;
    }

    public static int d(Tag tag, String msg, Throwable tr) {
        return 0;
    }

    public static int i(Tag tag, String msg, Throwable tr) {
        return 0;
    }

    /**
     * Hands tr to the platform call, which appends its stack trace to the entry.
     */
    public static int w(Tag tag, String msg, Throwable tr) {
        return android.util.Log.w(tag.toString(), getCodeAddress() + " - " + msg, tr);
    }

    public static int e(Tag tag, String msg, Throwable tr) {
        return android.util.Log.e(tag.toString(), getCodeAddress() + " - " + msg, tr);
    }

    public static void v() {
    }

    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }

    /**
     * Starting level at -3 skips the first three frames, so the fourth frame is numbered 1, e.g.
     * as "1\t" followed by the frame.
     */
    public static void printThreadStackTrace() {
        String threadStackTrace = "\n-------------------------------------------------------------";
        int level = -3;
        for (StackTraceElement element : Thread.currentThread().getStackTrace())
            if (++level > 0)
                threadStackTrace = threadStackTrace + "\n" + level + "\t" + element;
        threadStackTrace += "\n-------------------------------------------------------------";
    }

    /**
     * Stores only the name; toString adds the TAG prefix on each call, so new Tag("X") prints as
     * "link_CFX".
     */
    public static final class Tag {
        final String name;

        public Tag(String name) {
            this.name = name;
        }

        @Override
        public final String toString() {
            return TAG + name;
        }
    }
}
