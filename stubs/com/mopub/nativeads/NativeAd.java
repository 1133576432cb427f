// Stand-in for com.mopub.nativeads.NativeAd (MoPub SDK 5.x fork, not served): joins a loaded
// BaseNativeAd to its renderer; impression and click trackers are not sent anywhere.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class NativeAd {
    private final BaseNativeAd mBaseNativeAd;
    private final MoPubAdRenderer mMoPubAdRenderer;

    /** Fork constructor: the public SDK has no trailing extra id. */
    public NativeAd(Context context, List<String> impressionTrackers, String clickTracker,
                    String adUnitId, BaseNativeAd baseNativeAd, MoPubAdRenderer moPubAdRenderer,
                    String extraId) {
        mBaseNativeAd = baseNativeAd;
        mMoPubAdRenderer = moPubAdRenderer;
    }

    public MoPubAdRenderer getMoPubAdRenderer() {
        return mMoPubAdRenderer;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return mMoPubAdRenderer.createAdView(context, parent);
    }

    @SuppressWarnings("unchecked")
    public void renderAdView(View view) {
        mMoPubAdRenderer.renderAdView(view, mBaseNativeAd);
    }

    public void prepare(View view) {
        mBaseNativeAd.prepare(view);
    }

    public void destroy() {
        mBaseNativeAd.destroy();
    }
}
