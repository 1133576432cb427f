/*
 * Renders a GoogleMrecNativeAd by putting its PublisherAdView inside a FrameLayout container that
 * createAdView builds. The container and the ad view each get a fixed ID. renderAdView and
 * GoogleMrecNativeAd.clear use those IDs to find and destroy an earlier ad view before a container
 * is reused. View holders from the base renderer are cached per view.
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

public class GoogleMrecNativeViewRenderer extends GoogleAdRenderer
        implements MoPubAdRenderer<GoogleMrecNative.GoogleMrecNativeAd> {
    LoadAdImageListener mOnLoadAdImageListener = null;

    public interface LoadAdImageListener {
        void onAdImageLoaded();
        void onAdImageFailedToLoad();
    }

    public GoogleMrecNativeViewRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }

    public void setOnLoadAdImageListener(LoadAdImageListener onLoadAdImageListener) {
        this.mOnLoadAdImageListener = onLoadAdImageListener;
    }

    @NonNull
    @Override
    public View createAdView(@NonNull Context context, ViewGroup parent) {
        // The bound layout is inflated without being attached, then wrapped in a container that
        // renderAdView can recognise by ID.
        View adView = LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
        FrameLayout layout = new FrameLayout(context);
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        // renderAdView swaps the ad view only into FrameLayouts that carry this ID; other views
        // only have their visibility set.
        layout.setId(2017112417);
        layout.addView(adView);
        return layout;
    }

    @Override
    public void renderAdView(@NonNull View view,
                             @NonNull GoogleMrecNative.GoogleMrecNativeAd googleMrecNativeAd) {
        // A holder is created once per view and reused on later renders.
        GoogleNativeViewHolder googleNativeViewHolder = (GoogleNativeViewHolder) view.getTag(ID_WRAPPING_FRAME);
        if (googleNativeViewHolder == null) {
            googleNativeViewHolder = GoogleNativeViewHolder.fromViewBinder(view, mViewBinder);
            view.setTag(ID_WRAPPING_FRAME, googleNativeViewHolder);
        }
        if (view instanceof FrameLayout && view.getId() == 2017112417) {
            FrameLayout layoutView = (FrameLayout) view;
            // Destroys the ad view left from an earlier render of this recycled container.
            View onlyChild = layoutView.findViewById(2017112418);
            if (onlyChild instanceof PublisherAdView
                    && onlyChild != googleMrecNativeAd.getPublisherAdView()) {
                ((PublisherAdView) onlyChild).destroy();
            }
            // This also removes the layout inflated in createAdView, so the container ends up
            // holding only the PublisherAdView.
            layoutView.removeAllViews();
            final PublisherAdView googleMrecPublisherAdView = googleMrecNativeAd.getPublisherAdView();
            // This ID is how the next render and GoogleMrecNativeAd.clear find this view and
            // destroy it.
            googleMrecPublisherAdView.setId(2017112418);
            // A view can have only one parent, so it is detached from any earlier container before
            // being added here.
            Views.removeFromParent(googleMrecPublisherAdView);
            layoutView.addView(googleMrecPublisherAdView, 0);
        }
        setViewVisibility(googleNativeViewHolder, View.VISIBLE);
    }

    @Override
    public boolean supports(BaseNativeAd baseAd) {
        // A null ad throws here rather than returning false.
        Preconditions.checkNotNull(baseAd);
        return baseAd instanceof GoogleMrecNative.GoogleMrecNativeAd;
    }

    private static void setViewVisibility(final com.mopub.nativeads.GoogleAdRenderer.GoogleNativeViewHolder googleNativeViewHolder, final int visibility) {
        if (googleNativeViewHolder.getMainView() != null) {
            googleNativeViewHolder.getMainView().setVisibility(visibility);
        }
    }
}
