// Stand-in for com.mopub.common.util.ManifestUtils (MoPub SDK 5.x, not served): MoPub's own
// activities are never started here, so there is nothing to check.
package com.mopub.common.util;

import android.content.Context;

public class ManifestUtils {
    public static void checkNativeActivitiesDeclared(Context context) {
    }
}
