/*
 * Provides debug, error, info and warn methods, with or without a tag, whose bodies are all empty,
 * so every call returns without logging anything.
 */
package call.recorder.phone.recording.external.util;

public class LogCat {

    private static final String TAG = ">>>>>> LogCat <<<<<<";

    public static void d(String tag, String logInfo) {
    }

    public static void d(String logInfo) {

    }

    public static void e(String tag, String logInfo) {

    }

    public static void e(String logInfo) {

    }

    public static void i(String tag, String logInfo) {
    }

    public static void i(String logInfo) {
    }

    public static void w(String tag, String logInfo) {
    }

    public static void w(String logInfo) {
    }

}
