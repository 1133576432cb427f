// Stand-in for com.mopub.nativeads.ImpressionInterface (MoPub SDK 5.x, not served).
package com.mopub.nativeads;

import android.view.View;

interface ImpressionInterface {
    int getImpressionMinPercentageViewed();

    Integer getImpressionMinVisiblePx();

    int getImpressionMinTimeViewed();

    void recordImpression(View view);

    boolean isImpressionRecorded();

    void setImpressionRecorded();
}
