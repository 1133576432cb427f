/*
 * Lets callers read remote configuration values by key and hear about whole-config refreshes
 * through listener callbacks. A single FBConfigHelper is the only value source. Its
 * FbConfigListener, built in the constructor, sends events with a null key to every registered
 * listener as E_ALL, and events with a key to the one pending per-key listener as E_SPECIFIC. A
 * typed getter registers its listener first, then reports the cached value, or NO_RESULT when the
 * key is unsupported. The later update or failure for that key ends the request and removes the
 * listener.
 */
package com.adsdk.common.config;

import android.content.Context;
import android.content.Intent;

import com.adsdk.ads.AdSdkAdManager;
import com.adsdk.common.AdSdkManager;

import java.util.HashMap;
import java.util.Map;

public class AdSdkConfigManager {
    /**
     * Action of the broadcast sent after a successful full refresh, once listeners and the ad
     * config have been updated.
     */
    public static final String ACTION_REMOTE_CONFIG_UPDATED = "f85b2c2b4fa456be9a511af5dcd8d807";

    /**
     * Global listeners keyed by the string of their hashCode, so registering the same object twice
     * keeps one entry.
     */
    private final Map<String, AdSdkConfigListener> mConfigListenerMap = new HashMap<>();
    /**
     * Pending per-key listeners keyed by String.valueOf(key.hashCode()), holding one listener per
     * key; a newer request for the same key replaces the older one.
     */
    private final Map<String, AdSdkConfigListener> mSpecListenerMap = new HashMap<>();
    private FBConfigHelper mFBConfigHelper;

    public AdSdkConfigManager(Context context) {
        AdSdkFbRemoteConfig.FbConfigListener configListener = new AdSdkFbRemoteConfig.FbConfigListener(){

            @Override
            public void onPreLoad(String key, Object Object) {
                // A null key marks a whole-config event, which reaches every registered listener
                // with a null key and value.
                if (key == null){
                    for (AdSdkConfigListener configListener : mConfigListenerMap.values()) {
                        if (configListener != null){
                            configListener.onCacheSuccess(ConfigType.E_ALL, null, null);
                        }
                    }
                } else {
                    updateCacheValues(key, Object);
                }
            }

            @Override
            public void onUpdateSuccess(String key, Object Object) {
                if (key == null) {
                    for (AdSdkConfigListener l : mConfigListenerMap.values()) {
                        if (l != null) {
                            l.onUpdateSuccess(ConfigType.E_ALL, null, null);
                        }
                    }
                    // Listeners hear of the refresh first, then the ad config is updated, then the
                    // broadcast goes out.
                    AdSdkAdManager.getInstance().updateAdConfig();
                    Intent intent = new Intent();
                    intent.setAction(ACTION_REMOTE_CONFIG_UPDATED);
                    // The broadcast is sent through the context held by AdSdkManager, not the one
                    // passed to this constructor.
                    AdSdkManager.getInstance().getContext().sendBroadcast(intent);
                } else {
                    updateSuccessValue(key, Object);
                }

            }

            @Override
            public void onUpdateFailed(String key, AdSdkConfigErrorCode errorCode) {
                if (key == null) {
                    for (AdSdkConfigListener l : mConfigListenerMap.values()) {
                        if (l != null) {
                            l.onUpdateFailed(ConfigType.E_ALL, null, errorCode);
                        }
                    }
                } else {
                    updateFailed(key, errorCode);
                }
            }
        };
        mFBConfigHelper = new FBConfigHelper(configListener);
    }

    public AdSdkConfigManager withExtras(Map<String, Object> extras) {
        return this;
    }

    public void getValue(String key, AdSdkConfigListener listener) {
        getTypeValue(key, ConfigHelper.RequestType.r_object, listener);
    }

    /**
     * The listener is stored before the value is read so that updateCacheValues can find it. It
     * stays pending after a cache hit, so the later update or failure for the key can still reach
     * it.
     */
    private void getTypeValue(String key, ConfigHelper.RequestType type, AdSdkConfigListener listener) {
        ConfigHelper supportedHelper = getSupportedConfig(key);
        addSpecListener(key, listener);
        if (supportedHelper != null) {
            updateCacheValues(key, supportedHelper.getValue(key, type));
        } else {
            // An unsupported key fails at once with NO_RESULT, which also removes the listener
            // just added.
            updateFailed(key, AdSdkConfigErrorCode.NO_RESULT);
        }


    }

    public void getString(String key, AdSdkConfigListener listener) {
        getTypeValue(key, ConfigHelper.RequestType.r_string, listener);
    }

    public void getLong(String key, AdSdkConfigListener listener) {
        getTypeValue(key, ConfigHelper.RequestType.r_long, listener);
    }

    public void getBoolean(String key, AdSdkConfigListener listener) {
        getTypeValue(key, ConfigHelper.RequestType.r_boolean, listener);
    }

    public void getByteArray(String key, AdSdkConfigListener listener) {
        getTypeValue(key, ConfigHelper.RequestType.r_byte, listener);
    }

    public void getDouble(String key, AdSdkConfigListener listener) {
        getTypeValue(key, ConfigHelper.RequestType.r_double, listener);
    }

    private void updateCacheValues(String key, Object object) {
        // A null value gives no callback at all and leaves the listener pending.
        if (object != null) {
            AdSdkConfigListener listener = mSpecListenerMap.get(String.valueOf(key.hashCode()));
            if (listener != null) {
                listener.onCacheSuccess(ConfigType.E_SPECIFIC, key, object);
            }
        }
    }

    private void updateSuccessValue(String key, Object object) {
        AdSdkConfigListener listener = mSpecListenerMap.get(String.valueOf(key.hashCode()));
        if (listener != null) {
            listener.onUpdateSuccess(ConfigType.E_SPECIFIC, key, object);
            // Success and failure both end the request: the listener is dropped after its
            // callback, so a second update for the same key reaches nobody.
            mSpecListenerMap.remove(String.valueOf(key.hashCode()));
        }
    }

    private void updateFailed(String key, AdSdkConfigErrorCode error) {
        AdSdkConfigListener listener = mSpecListenerMap.get(String.valueOf(key.hashCode()));
        if (listener != null) {
            listener.onUpdateFailed(ConfigType.E_SPECIFIC, key, error);
            mSpecListenerMap.remove(String.valueOf(key.hashCode()));
        }
    }

    private void addSpecListener(String key, AdSdkConfigListener listener) {
        mSpecListenerMap.remove(String.valueOf(key.hashCode()));
        mSpecListenerMap.put(String.valueOf(key.hashCode()), listener);
    }

    public void registerListener(AdSdkConfigListener listener) {
        mConfigListenerMap.put(String.valueOf(listener.hashCode()), listener);
    }

    public void unregister(AdSdkConfigListener listener) {
        mConfigListenerMap.remove(String.valueOf(listener.hashCode()));
    }

    public void clean() {
        mConfigListenerMap.clear();
        mSpecListenerMap.clear();
    }

    public void updateConfig() {
        mFBConfigHelper.updateAllConfig();
    }

    private ConfigHelper getSupportedConfig(String key) {
        // Only the Firebase-backed helper is consulted; a null result makes getTypeValue report
        // NO_RESULT.
        ConfigHelper supportedHelper = null;
        if (mFBConfigHelper.isSupported(key)) {
            supportedHelper = mFBConfigHelper;
        }
        return supportedHelper;
    }

    /**
     * E_ALL tags whole-config events, which carry a null key and value; E_SPECIFIC tags events for
     * one requested key.
     */
    public enum ConfigType {
        E_ALL,
        E_SPECIFIC
    }

    public interface AdSdkConfigListener<T> {
        void onCacheSuccess(ConfigType type, String key, T value);

        void onUpdateSuccess(ConfigType type, String key, T value);

        void onUpdateFailed(ConfigType type, String key, AdSdkConfigErrorCode errorCode);

    }
}
