/*
 * Shows a Google publisher ad view inside the host view that createAdView returns. createAdView
 * inflates the binder layout into a FrameLayout marked with a fixed id. renderAdView later
 * recognises that id, destroys any different PublisherAdView left in the container, clears the
 * container and puts the current ad's PublisherAdView at index 0. A GoogleNativeViewHolder is
 * built once per view and cached as a view tag under ID_WRAPPING_FRAME, so later renders into a
 * recycled view reuse it. supports limits this renderer to GooglePubViewAd instances.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mopub.common.Preconditions;
import com.mopub.common.util.Views;

/**
 * Renders a GooglePubViewAd by hosting its PublisherAdView inside a FrameLayout wrapper built by
 * createAdView; per-view holders are kept as a tag on their view.
 */
public class GooglePublisherViewRenderer extends GoogleAdRenderer implements MoPubAdRenderer<GoogleNative.GooglePubViewAd> {
    LoadAdImageListener mOnLoadAdImageListener = null;

    public void setOnLoadAdImageListener(LoadAdImageListener loadAdImageListener) {
        mOnLoadAdImageListener = loadAdImageListener;
    }

    public interface LoadAdImageListener {
        void onAdImageLoaded();

        void onAdImageFailedToLoad();
    }

    public GooglePublisherViewRenderer(final ViewBinder viewBinder) {
        super(viewBinder);
    }

    @Override
    @NonNull
    public View createAdView(@NonNull final Context context, final ViewGroup parent) {
        // Inflated with attachToRoot false, so the parent only supplies layout params and the
        // inflated view is attached just to the wrapper below.
        final View adView = LayoutInflater.from(context)
                .inflate(mViewBinder.layoutId, parent, false);
        final FrameLayout frameLayout = new FrameLayout(context);
        final ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        // Container id, checked again in renderAdView
        frameLayout.setId(2017112417);
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.addView(adView);
        return frameLayout;
    }

    @Override
    public void renderAdView(@NonNull final View view,
                             @NonNull final GoogleNative.GooglePubViewAd ad) {
        // The holder is cached on the view itself, so a recycled view skips the lookups in
        // fromViewBinder on later renders.
        GoogleNativeViewHolder viewHolder = (GoogleNativeViewHolder) view.getTag(ID_WRAPPING_FRAME);
        if (viewHolder == null) {
            viewHolder = GoogleNativeViewHolder.fromViewBinder(view, mViewBinder);
            view.setTag(ID_WRAPPING_FRAME, viewHolder);
        }

        //We need to check if the container is empty, since its children might be PublisherAdView
        //objects that need to be destroy()
        if (view instanceof FrameLayout) {
            final FrameLayout container = (FrameLayout) view;
            // Only containers made by createAdView carry this id; any other view gets no ad view
            // inserted and only has its holder's visibility set.
            if (2017112417 == container.getId()) {
                final View child = container.findViewById(2017112418);

                //If the child view is another ad's #PublisherAdView, destroy it before removing it.
                if (child instanceof PublisherAdView && child != ad.getPublisherAdView()) {
                    ((PublisherAdView) child).destroy();
                }

                container.removeAllViews();
                final PublisherAdView publisherAdView = ad.getPublisherAdView();
                publisherAdView.setId(2017112418);

                // A View may have only one parent, and addView throws if it still has one, so the
                // ad view is first detached from wherever it was last shown.
                Views.removeFromParent(publisherAdView);
                container.addView(publisherAdView, 0);
            }
        }
        setViewVisibility(viewHolder, View.VISIBLE);
    }

    @Override
    public boolean supports(@NonNull final BaseNativeAd nativeAd) {
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof GoogleNative.GooglePubViewAd;
    }

    private static void setViewVisibility(final GoogleNativeViewHolder viewHolder,
                                          final int visibility) {
        if (viewHolder.getMainView() != null) {
            viewHolder.getMainView().setVisibility(visibility);
        }
    }
}
