/*
 * Process-wide SDK state: holds the application context and the current activity weakly,
 * initializes the MoPub SDK from manifest metadata, and keeps two policy maps filled from remote
 * config strings. init must run before AdManager.getInstance can return an instance, since that
 * reads getAppContext. updateAdConfig requests both config keys; each listener parses the JSON on
 * update success and replaces its map wholesale, keyed by policy id. initialActivitySdk starts
 * optional network adapters through reflection only when their classes are present.
 */
package com.adsdk.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adsdk.ads.config.ChannelAdPolicyData;
import com.adsdk.ads.config.NativeClickConfig;
import com.adsdk.ads.utils.AdParser;
import com.adsdk.common.AdSdkManager;
import com.adsdk.common.AppUtils;
import com.adsdk.common.ReflectionUtils;
import com.adsdk.common.config.AdSdkConfigErrorCode;
import com.adsdk.common.config.AdSdkConfigManager;
import com.mopub.common.MoPub;
import com.mopub.common.MopubInitialHelper;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdSdkAdManager {
    private static final String TAG = "AdSdkAdManager";

    private static final String JSON_NATIVE_POLICY =  "json_native_policy";
    private static final String JSON_NATIVE_CHANNEL_POLICY = "json_native_channel_policy";
    private static final String AD_SDK_APP_ID = "com.ad.sdk.appid";

    /**
     * The config listeners refill these maps in place and the getters hand them out directly, so
     * readers see later updates.
     */
    private Map<String, NativeClickConfig> mNativeClickConfig = new HashMap<>();
    private Map<String, ChannelAdPolicyData> mNativeChannelConfig = new HashMap<>();

    private WeakReference<Context> mContext;
    private WeakReference<Activity> mActivityWeakReference;

    public final static AdSdkAdManager getInstance() {
        return AdSdkAdManagerHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that happen once.
     */
    private static class AdSdkAdManagerHolder {
        private static final AdSdkAdManager INSTANCE = new AdSdkAdManager();
    }

    public static void init(Context context) {
        AdSdkAdManager adSdkAdManager = AdSdkAdManager.getInstance();
        // Initialization runs only on the first call or after the stored context has been
        // collected; otherwise the call is ignored, including the MoPub setup.
        if(adSdkAdManager.mContext == null || adSdkAdManager.mContext.get() == null){
            adSdkAdManager.mContext = new WeakReference<>(context);
            // The MoPub app ID is read from the manifest metadata key; without it MoPub is not
            // initialized here, though the context is still stored.
            Object appIdObj = AppUtils.loadDefaultsFromMetadata(context, AD_SDK_APP_ID);
            if (appIdObj != null) {
                MopubInitialHelper.initMopubSdk(String.valueOf(appIdObj), new SdkInitializationListener() {
                    @Override
                    public void onInitializationFinished() {
                    }
                });
            }
        }
    }

    public Context getAppContext(){
        return mContext != null ? mContext.get() : null;
    }

    public Map<String, NativeClickConfig> getNativePolicy(){
        return mNativeClickConfig;
    }

    public Map<String, ChannelAdPolicyData> getNativeChannelPolicy(){
        return mNativeChannelConfig;
    }

    /**
     * Both requests are issued in turn; results arrive through the listeners, and only successful
     * updates change the maps.
     */
    public void updateAdConfig(){
        getFBNativeClickConfig();
        getFBNativeChannelConfig();
    }


    private void getFBNativeClickConfig() {
        AdSdkConfigManager.AdSdkConfigListener adSdkConfigListener = new AdSdkConfigManager.AdSdkConfigListener() {
            @Override
            public void onCacheSuccess(AdSdkConfigManager.ConfigType type, String key, Object obj) {
            }

            @Override
            public void onUpdateSuccess(AdSdkConfigManager.ConfigType type, String key, Object obj) {
                // Cached values are ignored; a null value or empty string on update also leaves
                // the current map untouched.
                if(obj == null) {
                    return;
                }
                String jsonStr = (String)obj;
                if(!TextUtils.isEmpty(jsonStr)){
                    try {
                        // Parsing happens before clear, so a parse failure or null result keeps
                        // the previous policies; duplicate ids keep the last entry and null
                        // entries are skipped.
                        List<NativeClickConfig> nativeClickList = AdParser.parseNativeClickConfigList(jsonStr);
                        if (nativeClickList != null) {
                            mNativeClickConfig.clear();
                            for (NativeClickConfig policyData : nativeClickList) {
                                if (policyData != null) {
                                    mNativeClickConfig.put(policyData.id, policyData);
                                }
                            }
                        }
                    } catch (Exception e ) {
                        Log.w(TAG, " get config exception: " + e.getMessage());
                    }
                }
            }

            @Override
            public void onUpdateFailed(AdSdkConfigManager.ConfigType type, String key, AdSdkConfigErrorCode errorCode) {
            }
        };
        AdSdkManager.getInstance().getConfigManager().getString(JSON_NATIVE_POLICY, adSdkConfigListener);
    }

    private void getFBNativeChannelConfig() {
        AdSdkConfigManager.AdSdkConfigListener adSdkConfigListener = new AdSdkConfigManager.AdSdkConfigListener() {
            @Override
            public void onCacheSuccess(AdSdkConfigManager.ConfigType type, String key, Object obj) {
            }

            @Override
            public void onUpdateSuccess(AdSdkConfigManager.ConfigType type, String key, Object obj) {
                if(obj == null) {
                    return;
                }
                String jsonStr = (String)obj;
                if(!TextUtils.isEmpty(jsonStr)){
                    try {
                        List<ChannelAdPolicyData> nativeClickList = AdParser.parseAdPolicyList(jsonStr);
                        if (nativeClickList != null) {
                            // Same replace-on-success rule as the click policy, keyed by each
                            // entry's id.
                            mNativeChannelConfig.clear();
                            for (ChannelAdPolicyData policyData : nativeClickList) {
                                mNativeChannelConfig.put(policyData.id, policyData);
                            }
                        }

                    } catch (Exception e) {
                        Log.w(TAG, " get config exception: " + e.getMessage());
                    }
                }
            }

            @Override
            public void onUpdateFailed(AdSdkConfigManager.ConfigType type, String key, AdSdkConfigErrorCode errorCode) {
            }
        };
        AdSdkManager.getInstance().getConfigManager().getString(JSON_NATIVE_CHANNEL_POLICY, adSdkConfigListener);
    }

    /**
     * Starts the AerServ adapter, then the AppLovin one; each is optional and a missing or failing
     * one is only logged.
     */
    public void initialActivitySdk(Activity activity) {
        initAerServerSdk(activity);
        initAppLovinSdk(activity);
    }

    private void initAerServerSdk(Activity activity){
        final String aerServClass = "com.mopub.mobileads.AerServPluginUtil";
        // The adapter class is looked up by name so the app can run without it; when present its
        // static initAarServer(Activity) is invoked.
        if (ReflectionUtils.classFound(aerServClass)) {
            try {
                Class<?> adColonyUtilClass = Class.forName(aerServClass);
                ReflectionUtils.MethodBuilder mb =
                        new ReflectionUtils.MethodBuilder(adColonyUtilClass, "initAarServer");
                mb.setStatic(adColonyUtilClass).addParam(Activity.class, activity).execute();
            } catch (Exception e) {
                MoPubLog.e("Error init AerServer ", e);
            }
        } else {
            MoPubLog.e("AerServer not supported.");
        }
    }

    private void initAppLovinSdk(Activity activity){
        final String clazz = "com.mopub.mobileads.AppLovinManager";
        // Same reflective pattern, calling the static init(Activity) on the AppLovin manager
        // class.
        if (ReflectionUtils.classFound(clazz)) {
            try {
                Class<?> adColonyUtilClass = Class.forName(clazz);
                ReflectionUtils.MethodBuilder mb =
                        new ReflectionUtils.MethodBuilder(adColonyUtilClass, "init");
                mb.setStatic(adColonyUtilClass).addParam(Activity.class, activity).execute();
            } catch (Exception e) {
                MoPubLog.e("Error init AppLovin ", e);
            }
        } else {
            MoPubLog.e("AppLovin not supported.");
        }
    }

    public void registerActivity(Activity activity) {
        if(mActivityWeakReference != null) {
            // The previous reference is cleared before being replaced, so only the latest activity
            // is tracked.
            mActivityWeakReference.clear();
        }
        mActivityWeakReference = new WeakReference<>(activity);
    }

    /**
     * Clears the registration only when the passed activity is the one currently registered.
     */
    public void unregisterActivity(Activity activity) {
        // Compared by identity; clearing keeps the reference object, so getCurrentActivity returns
        // null afterwards.
        if(mActivityWeakReference != null && mActivityWeakReference.get() == activity) {
            mActivityWeakReference.clear();
        }
    }

    public Activity getCurrentActivity() {
        return mActivityWeakReference != null ? mActivityWeakReference.get() : null;
    }

    public void destroy() {
        // Tears down the MoPub SDK only; the context, activity and policy maps held here are left
        // as they are.
        MoPub.destroy();
    }
}
