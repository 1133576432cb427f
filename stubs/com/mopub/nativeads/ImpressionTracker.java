// Stand-in for com.mopub.nativeads.ImpressionTracker (MoPub SDK 5.x, not served): no impression
// is reported anywhere.
package com.mopub.nativeads;

import android.content.Context;

public class ImpressionTracker {
    public ImpressionTracker(Context context) {
    }

    public void destroy() {
    }
}
