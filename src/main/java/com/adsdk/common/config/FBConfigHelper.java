package com.adsdk.common.config;

import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves config values from Firebase Remote Config. It becomes the listener of AdSdkFbRemoteConfig
 * and reports each requested key as an update: at once when no fetch is running, otherwise when
 * the fetch has ended, with the values then in force (fetched, or the defaults).
 */
class FBConfigHelper implements ConfigHelper {

    private final AdSdkFbRemoteConfig.FbConfigListener mListener;
    /**
     * Keys asked for while a fetch runs, with the type each was asked as.
     */
    private final Map<String, RequestType> mPendingKeys = new HashMap<>();
    private boolean mFetching;

    FBConfigHelper(AdSdkFbRemoteConfig.FbConfigListener listener) {
        mListener = listener;
        AdSdkFbRemoteConfig.getInstance().configListener = new AdSdkFbRemoteConfig.FbConfigListener() {
            @Override
            public void onPreLoad(String key, Object object) {
                if (key == null) {
                    synchronized (mPendingKeys) {
                        mFetching = true;
                    }
                }
                mListener.onPreLoad(key, object);
            }

            @Override
            public void onUpdateSuccess(String key, Object object) {
                fetchEnded(key);
                mListener.onUpdateSuccess(key, object);
                if (key == null) {
                    reportPendingKeys();
                }
            }

            @Override
            public void onUpdateFailed(String key, AdSdkConfigErrorCode errorCode) {
                fetchEnded(key);
                mListener.onUpdateFailed(key, errorCode);
                if (key == null) {
                    // The defaults and the last activated values still apply.
                    reportPendingKeys();
                }
            }
        };
    }

    @Override
    public boolean isSupported(String key) {
        // Remote Config answers every key, with a default when it holds no value.
        return !TextUtils.isEmpty(key);
    }

    @Override
    public void addRequestParams(Map<String, Object> requestParams) {
        // A Remote Config fetch takes no request parameters.
    }

    @Override
    public void updateAllConfig() {
        AdSdkFbRemoteConfig.getInstance().fetchConfig();
    }

    @Override
    public Object getValue(String key, RequestType type) {
        boolean later;
        synchronized (mPendingKeys) {
            later = mFetching;
            if (later) {
                mPendingKeys.put(key, type);
            }
        }
        Object value = readValue(key, type);
        if (!later) {
            mListener.onUpdateSuccess(key, value);
        }
        return value;
    }

    private void fetchEnded(String key) {
        if (key == null) {
            synchronized (mPendingKeys) {
                mFetching = false;
            }
        }
    }

    private void reportPendingKeys() {
        Map<String, RequestType> keys;
        synchronized (mPendingKeys) {
            keys = new HashMap<>(mPendingKeys);
            mPendingKeys.clear();
        }
        for (Map.Entry<String, RequestType> e : keys.entrySet()) {
            mListener.onUpdateSuccess(e.getKey(), readValue(e.getKey(), e.getValue()));
        }
    }

    private Object readValue(String key, RequestType type) {
        FirebaseRemoteConfig config = AdSdkFbRemoteConfig.getInstance().firebaseConfig;
        switch (type) {
            case r_long:
                return config.getLong(key);
            case r_boolean:
                return config.getBoolean(key);
            case r_double:
                return config.getDouble(key);
            case r_byte:
                return config.getByteArray(key);
            default:
                return config.getString(key);
        }
    }
}
