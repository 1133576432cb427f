// Stand-in for com.mopub.nativeads.BaseNativeAd (MoPub SDK 5.x fork, not served).
package com.mopub.nativeads;

import android.view.View;

public abstract class BaseNativeAd {
    protected BaseNativeAd() {
    }

    public abstract void prepare(View view);

    public abstract void clear(View view);

    public abstract void destroy();

    protected final void notifyAdImpressed() {
    }

    protected final void notifyAdClicked() {
    }

    /** Fork addition: whether the ad view may be swiped away. */
    protected void setSwipe(Boolean swipe) {
    }
}
