// Stand-in for com.mopub.common.util.Utils (MoPub SDK 5.x fork, not served): the two fork
// members that read adapter options from the extras.
package com.mopub.common.util;

import java.util.Map;

public class Utils {
    /** Server extra "mode": whether the native ad may be swiped; false when absent, never null. */
    public static Boolean getSwapConfig(Map<String, String> serverExtras) {
        return Boolean.valueOf(serverExtras != null ? serverExtras.get("mode") : null);
    }

    /** Local extra "sync_load_image" (set by the native builders); true when absent. */
    public static boolean getSyncLoadImageConfig(Map<String, Object> localExtras) {
        Object value = localExtras != null ? localExtras.get("sync_load_image") : null;
        return !(value instanceof Boolean) || (Boolean) value;
    }
}
