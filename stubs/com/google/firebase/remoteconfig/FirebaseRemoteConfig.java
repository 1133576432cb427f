// Stand-in for Firebase Remote Config (firebase-config, not served). It keeps the defaults it is
// given and answers reads from them. No network: a fetch succeeds with no values set remotely, so
// activating it changes nothing and the defaults stay in force.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static FirebaseRemoteConfig sInstance;

    private final Map<String, String> mDefaults = new HashMap<>();
    private boolean mHasFetched;
    private FirebaseRemoteConfigSettings mSettings;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
    }

    public synchronized void setDefaults(Map<String, Object> defaults) {
        mDefaults.clear();
        for (Map.Entry<String, Object> e : defaults.entrySet()) {
            if (e.getValue() != null) {
                mDefaults.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
    }

    /** Completes at once with what the (empty) remote side holds; no request is made. */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        mHasFetched = true;
        return new Task<>(null);
    }

    /** True if a fetched (empty) set was waiting and is now the active one. */
    public synchronized boolean activateFetched() {
        boolean had = mHasFetched;
        mHasFetched = false;
        return had;
    }

    public synchronized String getString(String key) {
        String v = mDefaults.get(key);
        return v != null ? v : "";
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    public boolean getBoolean(String key) {
        return TRUE.matcher(getString(key).trim()).matches();
    }

    public byte[] getByteArray(String key) {
        return getString(key).getBytes(StandardCharsets.UTF_8);
    }
}
