/*
 * Wraps Firebase Remote Config as a lazily created singleton whose construction applies settings,
 * loads default values and starts a fetch. Defaults come first from an asset file read with an
 * XmlPullParser and then from a compiled XML resource. Both are parsed by the same entry/key/value
 * state machine into one map handed to setDefaults. fetchConfig reports through configListener
 * with a null key: onPreLoad right after the fetch starts, then onUpdateSuccess after activating
 * fetched values, or onUpdateFailed with UNSPECIFIED.
 */
package com.adsdk.common.config;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Xml;

import com.adsdk.common.AdSdkManager;
import com.base.core.sdk.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class AdSdkFbRemoteConfig {
    private static final String TAG = "AdSdkFbRemoteConfig";

    /**
     * Passed to fetch as the cache expiration in seconds, so a fetch within an hour of the last
     * successful one can be served from the Firebase cache.
     */
    private static final long CACHE_EXPIRATION = 3600;

    /**
     * The constructor does not set this field, so the onPreLoad call made during construction
     * finds it null; the completion callback reads it only when the task finishes.
     */
    FbConfigListener configListener;

    FirebaseRemoteConfig firebaseConfig;

    private static AdSdkFbRemoteConfig sInstance;

    interface FbConfigListener {
        void onPreLoad(String key, Object object);

        void onUpdateSuccess(String key, Object object);

        void onUpdateFailed(String key, AdSdkConfigErrorCode errorCode);
    }

    static AdSdkFbRemoteConfig getInstance() {
        // Created on first call, and that call also starts the initial fetch.
        if (sInstance == null) {
            sInstance = new AdSdkFbRemoteConfig();
        }
        return sInstance;
    }

    private AdSdkFbRemoteConfig() {
        firebaseConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        firebaseConfig.setConfigSettings(configSettings);
        try {
            setDefaultValue();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Defaults are applied before fetching so keys already have values before any fetched data
        // arrives.
        fetchConfig();
    }

    private void setDefaultValue() throws IOException {
        Context context = AdSdkManager.getInstance().getContext();
        // Without a context no defaults are set at all, not even an empty map.
        if (context == null) {
            return;
        }
        Map<String, Object> _defaultValues = new HashMap<>();
        InputStream stream = null;
        try {
            stream = context.getResources().getAssets().open("firebase_remote_config_defaults.xml");
            parseRemoteConfig(_defaultValues, stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                // An IOException from close propagates out of this method, which skips the
                // resource defaults and setDefaults; the constructor only prints it.
                stream.close();
            }
        }

        try {
            // Loaded after the asset file into the same map, so a key present in both takes the
            // resource value.
            loadSdkData(_defaultValues, R.xml.remote_firebase_config);
        } catch (Exception e) {
            e.printStackTrace();
        }

        firebaseConfig.setDefaults(_defaultValues);
    }

    private void parseRemoteConfig(Map<String, Object> values,
                                          InputStream stream) throws Exception {
        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(stream, "UTF-8");

        // Get the current event type.
        int event = pullParser.getEventType();

        String curTag = null;
        String curKey = null;
        String curValue = null;

        // Keep reading while we haven't gotten to the end of the data.
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:

                    // Remember the open tag so the following TEXT event can be routed to the key
                    // or the value.
                    curTag = pullParser.getName();

                    break;
                case XmlPullParser.TEXT:

                    if ("key".equals(curTag)) {
                        curKey = pullParser.getText();
                    } else if ("value".equals(curTag)) {
                        curValue = pullParser.getText();
                    }
                    break;
                case XmlPullParser.END_TAG:

                    String tagName= pullParser.getName();
                    // Example: <entry><key>a</key><value>1</value></entry> stores "a" -> "1" as a
                    // String; an entry lacking either part stores nothing.
                    if (tagName.equals("entry")) {
                        if (curKey != null && curValue != null) {
                            values.put(curKey, curValue);
                            curKey = null;
                            curValue = null;
                        }
                    }


                    // Cleared on every end tag so whitespace text between elements is not taken as
                    // a key or value.
                    curTag = null;

                    break;
            }

            // Get the next event.
            event = pullParser.next();
        }
    }

    /**
     * Reads key/value entries from the given XML resource into the values map.
     */
    private void loadSdkData(Map<String, Object> values, int xmlId) {
        Context context = AdSdkManager.getInstance().getContext();
        if (context == null) {
            return;
        }


        // Compiled XML resources go through the same state machine as parseRemoteConfig; after a
        // parse or IO error, entries read so far stay in the map.
        XmlResourceParser parser = context.getResources().getXml(xmlId);
        try {
            int event = parser.getEventType();
            String tag = null;
            String key = null;
            String value = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:

                        tag = parser.getName();
                        break;
                    case XmlPullParser.TEXT:

                        if ("key".equals(tag)) {
                            key = parser.getText();
                        } else if ("value".equals(tag)) {
                            value = parser.getText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String tagName = parser.getName();
                        if (tagName.equals("entry")) {
                            if (key != null && value != null) {
                                values.put(key, value);
                                key = null;
                                value = null;
                            }
                        }
                        tag = null;
                        break;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    void fetchConfig() {
        Log.d(TAG, "fetchConfig()");
        firebaseConfig.fetch(CACHE_EXPIRATION).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "Remote Config Fetch Succeeded");
                    // Fetched values become active before the listener hears of success, so reads
                    // made in onUpdateSuccess see the new values.
                    firebaseConfig.activateFetched();
                    if (configListener != null) {
                        configListener.onUpdateSuccess(null, null);
                    }
                } else {
                    if (configListener != null) {
                        configListener.onUpdateFailed(null, AdSdkConfigErrorCode.UNSPECIFIED);
                    }
                    Log.d(TAG, "Remote Config Fetch failed");
                }
            }
        });

        if (configListener != null) {
            // Runs right after the fetch starts and before its result, so listeners can read
            // cached or default values in the meantime.
            configListener.onPreLoad(null, null);
        }
    }
}
