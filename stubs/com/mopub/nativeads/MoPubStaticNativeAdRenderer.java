// Stand-in for com.mopub.nativeads.MoPubStaticNativeAdRenderer (MoPub SDK 5.x fork, not served).
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer<StaticNativeAd> {
    private final ViewBinder mViewBinder;

    /** Fork addition. */
    public interface LoadAdImageListener {
        void onAdImageLoaded();

        void onAdImageFailedToLoad();
    }

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(View view, StaticNativeAd ad) {
        StaticNativeViewHolder holder = StaticNativeViewHolder.fromViewBinder(view, mViewBinder);
        NativeRendererHelper.addTextView(holder.titleView, ad.getTitle());
        NativeRendererHelper.addTextView(holder.textView, ad.getText());
        NativeRendererHelper.addTextView(holder.callToActionView, ad.getCallToAction());
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        return nativeAd instanceof StaticNativeAd;
    }
}
