/*
 * Wraps one private SharedPreferences file, storing and reading values of the standard preference
 * types through untyped put and get. The preferences are looked up once, when the singleton is
 * first created, from AdSdkManager's context, so AdSdkManager.initialize(Context) must have run
 * before the first getInstance call. Each operation first dereferences the weak reference and does
 * nothing, or returns null or false, when it yields no preferences. Writes use apply, so they
 * update memory at once and reach disk asynchronously.
 */
package com.adsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

public class AdSdkSpUtil {

    /**
     * Every key written here lands in this single file, so keys must be unique across all callers.
     */
    private static final String SDK_SP_FILE = "base_sp_file";
    private WeakReference<SharedPreferences> mSharedPreferences;

    /**
     * Created lazily on the first getInstance call, which is when the context is read.
     */
    private static class AdSdkSpUtilHolder {
        private static final AdSdkSpUtil INSTANCE = new AdSdkSpUtil();
    }

    public static final AdSdkSpUtil getInstance() {
        return AdSdkSpUtilHolder.INSTANCE;
    }

    AdSdkSpUtil() {
        Context context = AdSdkManager.getInstance().getContext();
        if (context != null)
            this.mSharedPreferences = new WeakReference<SharedPreferences>(
                    context.getSharedPreferences(SDK_SP_FILE,
                            Context.MODE_PRIVATE));
    }

    /**
     * Put a value with key
     *
     * @param key
     * @param value more than one value put, ensure same sp item
     */
    public void put(String key, Object value) {

        SharedPreferences preferences = mSharedPreferences.get();

        if (preferences == null) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();

        // The runtime type of value picks the editor method; put("n", 5) boxes to Integer and
        // calls putInt, while a Double or null matches no branch and returns before apply, so
        // nothing is written.
        if (value instanceof String) {
            editor.putString(key, (String) value);

        } else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());

        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());

        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());

        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());

        } else if (value instanceof Set) {
            // A Set is stored as a string set, so it is expected to hold String elements.
            editor.putStringSet(key, (Set<String>) value);

        } else {

            return;
        }
        editor.apply();
    }

    /**
     * Get value with key
     *
     * @param key
     * @param defaultValue
     * @return Object must be cast by the caller to appropriate type
     */
    public Object get(String key, Object defaultValue) {
        Object object = null;

        SharedPreferences preferences = mSharedPreferences.get();

        if (preferences == null) {
            return null;
        }

        // The default value's type picks the getter: get("n", 0) returns an Integer and get("n",
        // 0L) a Long; a null default matches no branch and returns null even if the key exists,
        // and a stored value of another type makes SharedPreferences throw ClassCastException.
        if (defaultValue instanceof String) {
            object = preferences.getString(key, (String) defaultValue);

        } else if (defaultValue instanceof Integer) {
            object = preferences.getInt(key,
                    ((Integer) defaultValue).intValue());

        } else if (defaultValue instanceof Boolean) {
            object = preferences.getBoolean(key,
                    ((Boolean) defaultValue).booleanValue());

        } else if (defaultValue instanceof Float) {
            object = preferences.getFloat(key,
                    ((Float) defaultValue).floatValue());

        } else if (defaultValue instanceof Long) {
            object = preferences.getLong(key, ((Long) defaultValue).longValue());

        } else if (defaultValue instanceof Set) {
            object = preferences
                    .getStringSet(key, (Set<String>) defaultValue);
        }

        return object;
    }

    /**
     * Remove sp item with key
     *
     * @param key
     */
    public void remove(String key) {
        SharedPreferences preferences = mSharedPreferences.get();
        if (preferences == null) {
            return;
        }

        // Removal is applied asynchronously, like writes in put.
        preferences.edit().remove(key).apply();
    }

    /**
     * Clear all sp item
     */
    public void clear() {
        SharedPreferences preferences = mSharedPreferences.get();
        if (preferences == null) {
            return;
        }

        preferences.edit().clear().apply();
    }

    /**
     * Check exist or not with key
     *
     * @param key
     * @return true if exist key in sp, else false.
     */
    public boolean contains(String key) {
        SharedPreferences preferences = mSharedPreferences.get();
        // Returns false when the preferences are gone.
        return preferences != null && preferences.contains(key);
    }

    /**
     * Get all sp item map
     *
     * @return sp all map
     */
    public Map<String, ?> getAll() {

        Map<String, ?> maps = null;

        SharedPreferences preferences = mSharedPreferences.get();

        if (preferences == null) {
            return maps;
        }
        // Holds every entry in the file, whatever its type.
        maps = preferences.getAll();

        return maps;
    }

    /**
     * Gives direct access for operations the wrapper lacks, or null when the preferences are gone.
     */
    public SharedPreferences getSp() {
        SharedPreferences preferences = mSharedPreferences.get();

        if (preferences == null) {
            return null;
        } else {
            return preferences;
        }
    }

}
