/*
 * Sets up the SDK wrapper. On construction it records a version string in preferences and makes
 * sure an application ID exists, taken from the configuration or else from manifest meta-data. It
 * then builds a core configuration object by reflection and posts the core manager's
 * initialization to the main thread. Core classes are reached only by name through ObjectHelper,
 * so when they can't be loaded the core-dependent steps are skipped. The static helpers forward
 * bid prefetching and verbose logging to whatever SdkManager.get returns. Constructor order
 * matters, because ensureAppId may fill configuration.applicationId, which startSdk then reads.
 */
package com.monet.bidder;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class AppMonetBaseManager {
    private static final MonetLogger logger = new MonetLogger("AppMonetManager");
    /**
     * Package-visible so other classes can read it; MonetHttpUtil takes the application ID from
     * here through AppMonetManager.getInstance().
     */
    final AppMonetConfiguration configuration;

    final Context context;
    private final MonetPreferences preferences;

    AppMonetBaseManager(Context context, AppMonetConfiguration configuration) {
        this.preferences = new MonetSharePreferences(context);
        // Written on every construction, overwriting any earlier value under that key.
        this.preferences.put("wrapperVersionKey", "3.3.0");

        this.configuration = configuration;
        this.context = context;
        // Must run before startSdk: loadAppIdFromManifest stores the ID into configuration, and
        // startSdk passes configuration.applicationId to the core constructor.
        ensureAppId(context, configuration.applicationId);
        startSdk(context, configuration);
    }

    /**
     * Any failure is rethrown as a RuntimeException carrying setup instructions, including missing
     * meta-data, where the null bundle fails on getString, and an empty ID. The throw inside the
     * try is itself caught below and replaced with the same message.
     */
    private void loadAppIdFromManifest(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String applicationId = bundle.getString("appmonet.application.id");
            if (applicationId == null || applicationId.isEmpty()) {
                throw new RuntimeException("Application ID not defined." +
                        " You must provide Application ID in AndroidManifest.xml.\n\n" +
                        "<meta-data\n" +
                        "    android:name=\"appmonet.application.id\"\n" +
                        "    android:value=\"<Your Application ID>\" />\n");
            }
            configuration.applicationId = applicationId;
        } catch (Exception e) {
            throw new RuntimeException("Application ID not defined." +
                    " You must provide Application ID in AndroidManifest.xml.\n\n" +
                    "<meta-data\n" +
                    "    android:name=\"appmonet.application.id\"\n" +
                    "    android:value=\"<Your Application ID>\" />\n");
        }
    }

    /**
     * The constructor lookup needs exactly (String, boolean); boolean.class matches the primitive
     * parameter and the flag value is autoboxed. Because initialization is posted to the main
     * looper, it runs after the constructor has returned. A failure is logged and reported through
     * sendErrorLog with a new IllegalStateException.
     */
    private void startSdk(final Context context, final AppMonetConfiguration configuration) {
        final Object core = ObjectHelper.newInstance("com.monet.bidder.core.CoreConfiguration",
                new ArrayList<>(Arrays.asList(String.class, boolean.class)),
                new ArrayList<Object>(Arrays.asList(configuration.applicationId,
                        configuration.coreFlag)));

        if (core != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ObjectHelper.invokeStaticMethod("com.monet.bidder.core.SdkManager", "initialize",
                                Arrays.asList(new Class<?>[]{Context.class, core.getClass()}),
                                Arrays.asList(new Object[]{context, core}));
                    } catch (Exception e) {
                        logger.log(Log.DEBUG, new String[]{"error starting sdk." + e});
                        MonetHttpUtil.sendErrorLog(new IllegalStateException(), "sdkInit");
                    }
                }
            });
        }
    }

    /**
     * A null context fails immediately; the manifest is consulted only when the given ID is null
     * or empty.
     */
    private void ensureAppId(Context context, String appId) {
        if (context == null) {
            throw new RuntimeException("Context cannot be null");
        }
        if (appId == null || appId.isEmpty()) {
            loadAppIdFromManifest(context);
        }
    }

    /**
     * Does nothing if no core manager is available. The target must declare preFetchBids(List)
     * itself, because the lookup uses getDeclaredMethod with List.class.
     */
    static void preFetchBids(List<String> slots) {
        Object sdkManager = ObjectHelper.invokeStaticMethod("com.monet.bidder.core.SdkManager", "get",
                null, null);

        if (sdkManager != null) {
            List<Class<?>> method = new ArrayList<>();
            method.add(List.class);
            List<Object> objMethod = new ArrayList<>();
            objMethod.add(slots);
            ObjectHelper.invokeMethod("preFetchBids", sdkManager, method, objMethod);
        }
    }


    static void setVerboseLogging(boolean enabled) {
        // The local log level changes even when the core manager is absent; disabling sets it to
        // 0.
        MonetLogger.setLogLevel(enabled ? Log.DEBUG : 0);
        Object core = ObjectHelper.invokeStaticMethod("com.monet.bidder.core.SdkManager", "get",
                null, null);
        if (core != null) {
            List<Class<?>> method = new ArrayList<>();
            method.add(boolean.class);
            List<Object> objMethod = new ArrayList<>();
            objMethod.add(enabled);
            ObjectHelper.invokeMethod("enableVerboseLogging", core, method, objMethod);
        }
    }
}
