/*
 * Renders a FanMrecNativeAd by replacing the inflated layout with the ad's own AdView.
 * createAdView wraps the ViewBinder layout in a FrameLayout carrying ID_WRAPPING_FRAME. When
 * renderAdView is given that frame, it clears it and puts the AdView at index 0 under
 * ID_FAN_NATIVE_VIEW, the id that FanMrecNativeAd.clear looks for.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.AdView;
import com.mopub.common.Preconditions;
import com.mopub.common.util.Views;

public class FacebookMrecRenderer implements MoPubAdRenderer<FacebookMrecNative.FanMrecNativeAd> {
    private final ViewBinder mViewBinder;

    public static final int ID_FAN_NATIVE_VIEW = 2017112420;
    public static final int ID_WRAPPING_FRAME = 2017112419;

    public FacebookMrecRenderer(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    @NonNull
    @Override
    public View createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
        View wrappingView = LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
        FrameLayout wrappingView2 = new FrameLayout(context);
        wrappingView2.setId(ID_WRAPPING_FRAME);
        wrappingView2.addView(wrappingView);
        return wrappingView2;
    }


    @Override
    public void renderAdView(@NonNull View view, @NonNull FacebookMrecNative.FanMrecNativeAd nativeAd) {
        // 1. Try to retrieve the viewHolder from the view's tag.
        final FacebookAdRenderer.FacebookNativeViewHolder viewHolder;
        // Holders are kept as a tag on their view, but the holder is not used after it is built
        // or fetched here.
        FacebookAdRenderer.FacebookNativeViewHolder cachedHolder = (FacebookAdRenderer.FacebookNativeViewHolder) view.getTag(ID_WRAPPING_FRAME);
        if (cachedHolder != null) {
            viewHolder = cachedHolder;
        } else {
            // 2. If the view has no view holder yet, build one.
            viewHolder = FacebookAdRenderer.FacebookNativeViewHolder.fromViewBinder(view, mViewBinder);
            view.setTag(ID_WRAPPING_FRAME, viewHolder);
        }

        // Add the fan view
        if (view instanceof FrameLayout && view.getId() == ID_WRAPPING_FRAME) {
            // Reached only for the wrapper frame from createAdView; any other view gets nothing
            // added.
            FrameLayout wrappingView = (FrameLayout) view;
            View fanAdView = wrappingView.findViewById(ID_FAN_NATIVE_VIEW);
            // An AdView from a previously rendered ad is destroyed; the current ad's AdView is
            // kept because it is re-added below.
            if (fanAdView instanceof AdView && fanAdView != nativeAd.getFacebookView()) {
                ((AdView) fanAdView).destroy();
            }

            // This also drops the inflated layout, so after the first render the frame holds only
            // the AdView.
            wrappingView.removeAllViews();

            AdView fanView = nativeAd.getFacebookView();
            fanView.setId(ID_FAN_NATIVE_VIEW);

            // A View can have only one parent, so the AdView is detached from any earlier frame
            // before being added here.
            Views.removeFromParent(fanView);
            wrappingView.addView(fanView, 0);
        }
    }

    @Override
    public boolean supports(@NonNull BaseNativeAd nativeAd) {
        // A null ad is rejected here rather than answered with false.
        Preconditions.checkNotNull(nativeAd);
        boolean result = nativeAd instanceof FacebookMrecNative.FanMrecNativeAd;
        return result;
    }

}
