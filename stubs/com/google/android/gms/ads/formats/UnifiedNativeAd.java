// Stand-in for com.google.android.gms.ads.formats.UnifiedNativeAd (Google Mobile Ads 17, not
// served). None is ever loaded here.
package com.google.android.gms.ads.formats;

import android.os.Bundle;

import com.google.android.gms.ads.VideoController;

import java.util.List;

public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Double getStarRating();

    public abstract String getStore();

    public abstract String getPrice();

    public abstract List<NativeAd.Image> getImages();

    public abstract NativeAd.Image getIcon();

    public abstract Bundle getExtras();

    public abstract VideoController getVideoController();

    public abstract void recordImpression(Bundle bundle);

    public abstract void destroy();
}
