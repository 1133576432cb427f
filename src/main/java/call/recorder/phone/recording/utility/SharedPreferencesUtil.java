package call.recorder.phone.recording.utility;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import call.recorder.phone.recording.CallRecorderApplication;

/**
 * The app's settings store: the default SharedPreferences of the application context, the same
 * file that VersionChecker.getCurrentInstallVersion reads directly. Usable once
 * CallRecorderApplication.onCreate has set its context.
 */
public class SharedPreferencesUtil {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(CallRecorderApplication.getAppContext());
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void removeKey(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
