// Stand-in for com.mopub.nativeads.NativeAdSource (MoPub SDK 5.x fork, not served): a small ad
// queue fed by one MoPubNative request at a time.
package com.mopub.nativeads;

import java.util.ArrayList;
import java.util.List;

class NativeAdSource {
    interface AdSourceListener {
        void onAdsAvailable();
    }

    private final List<MoPubAdRenderer> mRenderers = new ArrayList<>();
    private final List<NativeAd> mAds = new ArrayList<>();
    private AdSourceListener mListener;
    private MoPubNative mMoPubNative;
    private final MoPubNative.MoPubNativeNetworkListener mNetworkListener =
            new MoPubNative.MoPubNativeNetworkListener() {
                @Override
                public void onNativeLoad(NativeAd nativeAd) {
                    mAds.add(nativeAd);
                    if (mListener != null) {
                        mListener.onAdsAvailable();
                    }
                }

                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                }
            };

    /** Fork constructor. */
    NativeAdSource(int cacheSize) {
    }

    void setAdSourceListener(AdSourceListener listener) {
        mListener = listener;
    }

    MoPubNative.MoPubNativeNetworkListener getMoPubNativeNetworkListener() {
        return mNetworkListener;
    }

    void registerAdRenderer(MoPubAdRenderer renderer) {
        mRenderers.add(renderer);
    }

    void loadAds(RequestParameters requestParameters, MoPubNative moPubNative) {
        clear();
        mMoPubNative = moPubNative;
        if (moPubNative != null) {
            for (MoPubAdRenderer renderer : mRenderers) {
                moPubNative.registerAdRenderer(renderer);
            }
            moPubNative.makeRequest(requestParameters);
        }
    }

    NativeAd dequeueAd() {
        return mAds.isEmpty() ? null : mAds.remove(0);
    }

    void clear() {
        if (mMoPubNative != null) {
            mMoPubNative.destroy();
            mMoPubNative = null;
        }
        for (NativeAd ad : mAds) {
            ad.destroy();
        }
        mAds.clear();
    }
}
