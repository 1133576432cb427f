/*
 * Process-wide entry point that wires the SDK together: initialize(Context) sets up Firebase, the
 * config manager and AdSdkAdManager, then starts a background read of the boolean_debug_log config
 * value. Activity setup and registration pass straight to AdSdkAdManager. The stored context is
 * what AdSdkSpUtil reads when first created, so initialize(Context) must run before that.
 */
package com.adsdk.common;

import android.app.Activity;
import android.content.Context;

import com.adsdk.ads.AdSdkAdManager;
import com.adsdk.common.config.AdSdkConfigErrorCode;
import com.adsdk.common.config.AdSdkConfigManager;
import com.google.firebase.FirebaseApp;

public class AdSdkManager {

    private final static String TAG = "AdSdkManager";
    private Context mContext;
    private AdSdkConfigManager mAdSdkConfigManager;

    /**
     * The holder defers construction to the first getInstance call, and class initialization makes
     * that creation happen once across threads.
     */
    private static class AdSdkManagerHolder {
        private static final AdSdkManager INSTANCE = new AdSdkManager();
    }

    public static final AdSdkManager getInstance() {
        return AdSdkManagerHolder.INSTANCE;
    }

    AdSdkManager() {

    }

    /**
     * initialize the sdk
     *
     * @param context
     */
    public void initialize(Context context) {
        // Compared by reference: a second call with the same context does nothing, while a
        // different context reruns Firebase and AdSdkAdManager setup and starts another log-config
        // thread.
        if (mContext != context) {
            mContext = context;

            FirebaseApp.initializeApp(mContext);

            // Built only once, so the config manager keeps the first context it was given.
            if (mAdSdkConfigManager == null) {
                mAdSdkConfigManager = new AdSdkConfigManager(mContext);
            }

            AdSdkAdManager.init(mContext);
            //<--init log config
            initLogConfig();

        }

    }

    /**
     * initialize activity
     *
     * @param activity
     */
    public void initialize(Activity activity) {
        AdSdkAdManager.getInstance().initialActivitySdk(activity);
    }

    /**
     * it gets context object
     *
     * @return
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * it's config manager
     *
     * @return
     */
    public AdSdkConfigManager getConfigManager() {
        return mAdSdkConfigManager;
    }

    /**
     * it handle low memory
     */
    public void handleLowMemory() {
        // Before initialize the config manager is null and this does nothing.
        if (mAdSdkConfigManager != null) {
            mAdSdkConfigManager.clean();
        }
    }

    /**
     * it's register activity
     */
    public void registerActivity(Activity activity) {
        AdSdkAdManager.getInstance().registerActivity(activity);
    }

    /**
     * it unregister activity
     *
     * @param activity
     */
    public void unRegisterActivity(Activity activity) {
        AdSdkAdManager.getInstance().unregisterActivity(activity);
    }

    /**
     * it's log config
     */
    public void initLogConfig() {
        // Runs the config lookup off the caller's thread; results arrive through the listener.
        new Thread() {
            @Override
            public void run() {
                super.run();

                if (mAdSdkConfigManager != null) {
                    mAdSdkConfigManager.getBoolean(
                            "boolean_debug_log",
                            new AdSdkConfigManager.AdSdkConfigListener<Boolean>() {
                                @Override
                                public void onUpdateSuccess(AdSdkConfigManager.ConfigType type, String key, Boolean v) {
                                    // Only a true value turns logging on; false or null leaves the
                                    // current setting, so this path never turns it off.
                                    if (v != null && v) {

                                        AdSdkLog.enableDebug(v);

                                    }
                                }

                                // Cached values are ignored, so only an update can enable logging.
                                @Override
                                public void onCacheSuccess(AdSdkConfigManager.ConfigType type, String key, Boolean v) {

                                }

                                @Override
                                public void onUpdateFailed(AdSdkConfigManager.ConfigType type, String key, AdSdkConfigErrorCode errorCode) {

                                }
                            }
                    );
                }

            }
        }.start();
    }


}
