/*
 * Builds a MoPub SdkConfiguration from an ad unit id and values read from manifest metadata, then
 * starts the MoPub SDK with it. The public overloads lead into the private one. The id-only form
 * takes the current activity from AdSdkAdManager, and the activity form adds the mediation
 * settings from buildMediationSetting. The private form sets logging, mediation settings and the
 * optional AppMonet and Inneractive network configurations on the builder. It then calls
 * MoPub.initializeSdk with the application context taken from AdSdkAdManager.
 */
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.adsdk.ads.AdSdkAdManager;
import com.adsdk.common.AdSdkLog;
import com.adsdk.common.AppUtils;
import com.mopub.common.logging.MoPubLog;
import com.mopub.nativeads.GoogleNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MopubInitialHelper {
    private static final String TAG = MopubInitialHelper.class.getName();
    private static final String INNERACTIVE_CONFIG = "com.inneractive.api.ads.mediations.InneractiveAdapterConfiguration";
    /**
     * This metadata name is also the key in the configuration map passed to the AppMonet adapter.
     */
    private static final String MANIFEST_KEY_APPMONET_APP_KEY = "appmonet.application.id";
    private static final String MANIFEST_KEY_INNERACTIVE_APP_KEY = "inneractive.application.id";
    private static final String APPMONET_CONFIG = "com.mopub.mobileads.AppmonetAdapterConfiguration";
    private static final String MANIFEST_KEY_GOOGLE_TEST_ID = "google.testdevice.id";


    /**
     * An empty id returns without starting the SDK and without calling the listener. The current
     * activity may be null, which the private overload handles.
     */
    public static void initMopubSdk(@NonNull String mopubBaseAdUnitId, @NonNull SdkInitializationListener initListener) {
        if (TextUtils.isEmpty(mopubBaseAdUnitId)) {
            return;
        }
        MopubInitialHelper.initMopubSdk(AdSdkAdManager.getInstance().getCurrentActivity(), mopubBaseAdUnitId, initListener);
    }

    /**
     * This overload does no empty-id check, and the settings array it passes may be empty.
     */
    public static void initMopubSdk(Activity activity, @NonNull String mopubBaseAdUnitId, @NonNull SdkInitializationListener listener) {
        MopubInitialHelper.initMopubSdk(activity, mopubBaseAdUnitId, listener, MopubInitialHelper.buildMediationSetting());
    }

    private static void initMopubSdk(Activity activity, @NonNull String mopubBaseAdUnitId, @NonNull SdkInitializationListener initializationListener, @Nullable MediationSettings ... customMediationSettings) {
        Context context;
        Object bundleObj;
        SdkConfiguration.Builder builder = new SdkConfiguration.Builder(mopubBaseAdUnitId);
        if (AdSdkLog.isDebug()) {
            builder.withLogLevel(MoPubLog.LogLevel.INFO);
        }
        // An empty settings array, which buildMediationSetting returns when no test device id is
        // set, skips withMediationSettings.
        if (customMediationSettings != null && customMediationSettings.length > 0) {
            builder.withMediationSettings(customMediationSettings);
        }
        context = AdSdkAdManager.getInstance().getAppContext();
        // String.valueOf turns whatever object the metadata holds into text before it is used as
        // the app key.
        Object appmonetBundle = AppUtils.loadDefaultsFromMetadata(context, MANIFEST_KEY_APPMONET_APP_KEY);
        if (appmonetBundle != null) {
            String appKey = String.valueOf(appmonetBundle);
            MopubInitialHelper.addAppmonetSupported(builder, appKey);
        }
        if ((bundleObj = AppUtils.loadDefaultsFromMetadata(context, MANIFEST_KEY_INNERACTIVE_APP_KEY)) != null) {
            String appKey = String.valueOf(bundleObj);
            MopubInitialHelper.addInneractiveSupported(builder, appKey);
        }
        SdkConfiguration configuration = builder.build();
        // A null context ends here without calling the listener, after the configuration has
        // already been built.
        if (context == null) {
            AdSdkLog.w(TAG, "Context is empty, cannot initial SDK.");
            return;
        }
        // The activity is preferred; when it is null, the application context is passed instead.
        MoPub.initializeSdk(activity == null ? context : activity, configuration, initializationListener);
    }

    /**
     * Never returns null: a missing test device id, or a NullPointerException while reading it,
     * leaves an empty array.
     */
    public static MediationSettings[] buildMediationSetting() {
        ArrayList<MediationSettings> settings = new ArrayList<>();
        try {
            Object testDeviceIDs = AppUtils.loadDefaultsFromMetadata(AdSdkAdManager.getInstance().getAppContext(), MANIFEST_KEY_GOOGLE_TEST_ID);
            if (testDeviceIDs != null) {
                Bundle bundle = new Bundle();
                // The test device ids go in as one string under testDevices, wrapped in Google
                // mediation settings.
                bundle.putString("testDevices", String.valueOf(testDeviceIDs));
                settings.add(new GoogleNative.GooglePlayServicesMediationSettings(bundle));
            }
        } catch (NullPointerException e) {
            Log.w(TAG, "Cannot init rewarded video settings.");
        }
        MediationSettings[] res = new MediationSettings[settings.size()];
        settings.toArray(res);
        return res;
    }


    /**
     * An empty key adds nothing. Otherwise the key is passed under the AppMonet metadata name, and
     * the AppMonet adapter is added as an extra network.
     */
    private static void addAppmonetSupported(SdkConfiguration.Builder builder, String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            return;
        }
        HashMap<String, String> appmonetSDKConfig = new HashMap<String, String>();
        appmonetSDKConfig.put(MANIFEST_KEY_APPMONET_APP_KEY, appKey);
        builder.withMediatedNetworkConfiguration(APPMONET_CONFIG, appmonetSDKConfig);
        builder.withAdditionalNetwork(APPMONET_CONFIG);
    }

    private static void addInneractiveSupported(SdkConfiguration.Builder builder, String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            return;
        }
        HashMap<String, String> appmonetSDKConfig = new HashMap<String, String>();
        // Unlike the AppMonet adapter, the Inneractive adapter receives its key under appID.
        appmonetSDKConfig.put("appID", appKey);
        builder.withMediatedNetworkConfiguration(INNERACTIVE_CONFIG, appmonetSDKConfig);
        builder.withAdditionalNetwork(INNERACTIVE_CONFIG);
    }
}
