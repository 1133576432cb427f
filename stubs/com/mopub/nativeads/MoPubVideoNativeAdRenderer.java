// Stand-in for com.mopub.nativeads.MoPubVideoNativeAdRenderer (MoPub SDK 5.x fork, not served; the
// fork takes a ViewBinder). MoPub's own video native ads are never loaded here, so it supports none.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MoPubVideoNativeAdRenderer implements MoPubAdRenderer<BaseNativeAd> {
    private final ViewBinder mViewBinder;

    public MoPubVideoNativeAdRenderer(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(View view, BaseNativeAd ad) {
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        return false;
    }
}
