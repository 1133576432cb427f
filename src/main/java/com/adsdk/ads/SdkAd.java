/*
 * Bundles one ad of each MoPub kind (banner view, native ad and interstitial) and exposes them
 * through getters; the constructor accepts any of them as null without checking.
 */
package com.adsdk.ads;

import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;

public class SdkAd {
    MoPubView bannerAd;
    NativeAd nativeAd;
    MoPubInterstitial interstitialAd;

    public SdkAd(MoPubView bannerAd, NativeAd nativeAd, MoPubInterstitial interstitialAd) {
        this.bannerAd = bannerAd;
        this.nativeAd = nativeAd;
        this.interstitialAd = interstitialAd;
    }

    public MoPubView getBannerAd() {
        return bannerAd;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public MoPubInterstitial getInterstitialAd() {
        return interstitialAd;
    }
}
