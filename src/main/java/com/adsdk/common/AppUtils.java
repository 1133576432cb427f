package com.adsdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import call.recorder.phone.recording.utility.VersionChecker;

/**
 * App-level helpers for the ad SDK.
 */
public class AppUtils {

    /**
     * Returns the application meta-data value for key, or null if there is none or no context.
     */
    public static Object loadDefaultsFromMetadata(Context ctx, String key) {
        if (ctx == null) {
            return null;
        }
        try {
            ApplicationInfo info = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData.get(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static long getStartTimeInMillisOfDay() {
        return VersionChecker.getStartTimeInMillisOfDay();
    }
}
