/*
 * Binds a Google unified native ad to the views listed in a ViewBinder. createAdView wraps the
 * inflated layout in a FrameLayout with a fixed id. renderAdView caches a GoogleNativeViewHolder
 * as a tag on the view and calls the inherited removeGoogleAdView and insertGoogleAdView to place
 * a new UnifiedNativeAdView. It then fills text, images, privacy icon and rating through update
 * and registers each holder view with the UnifiedNativeAdView as the matching asset. Results of
 * the main image load reach the optional LoadAdImageListener.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mopub.common.Preconditions;

/**
 * Renders a GoogleUnifiedNativeAd by wrapping the binder views in a UnifiedNativeAdView and
 * registering each asset view with it.
 */
public class GoogleUnifiedAdRenderer extends GoogleAdRenderer implements MoPubAdRenderer<GoogleNative.GoogleUnifiedNativeAd> {

    LoadAdImageListener mOnLoadAdImageListener = null;

    public void setOnLoadAdImageListener(LoadAdImageListener loadAdImageListener) {
        mOnLoadAdImageListener = loadAdImageListener;
    }

    public interface LoadAdImageListener {
        void onAdImageLoaded();

        void onAdImageFailedToLoad();
    }

    public GoogleUnifiedAdRenderer(final ViewBinder viewBinder) {
        super(viewBinder);
    }

    @Override
    @NonNull
    public View createAdView(@NonNull final Context context, final ViewGroup parent) {
        final View adView = LayoutInflater.from(context)
                .inflate(mViewBinder.layoutId, parent, false);
        final FrameLayout frameLayout = new FrameLayout(context);
        // Marks the wrapper with the same fixed container id that GooglePublisherViewRenderer
        // checks; unlike that renderer, no layout params are set here.
        frameLayout.setId(2017112417);
        frameLayout.addView(adView);
        return frameLayout;
    }

    @Override
    public void renderAdView(@NonNull final View view,
                             @NonNull final GoogleNative.GoogleUnifiedNativeAd ad) {
        GoogleNativeViewHolder viewHolder = (GoogleNativeViewHolder) view.getTag(ID_WRAPPING_FRAME);
        if (viewHolder == null) {
            viewHolder = GoogleNativeViewHolder.fromViewBinder(view, mViewBinder);
            view.setTag(ID_WRAPPING_FRAME, viewHolder);
        }
        // Called before the new UnifiedNativeAdView is built, so whatever the inherited helper
        // removes is gone before insertGoogleAdView adds the new one.
        removeGoogleAdView(view, true);

        // A new UnifiedNativeAdView is created on every render rather than reused from the
        // previous one.
        final UnifiedNativeAdView unifiedNativeAdView = new UnifiedNativeAdView(view.getContext());
        insertGoogleAdView(unifiedNativeAdView, view);
        // Content is written into the holder views before they are registered below; extras are
        // then applied to the main view using the binder's extras map.
        update(viewHolder, ad);
        NativeRendererHelper.updateExtras(viewHolder.getMainView(), mViewBinder.extras, ad.getExtras());

        unifiedNativeAdView.setHeadlineView(viewHolder.getTitleView());
        unifiedNativeAdView.setImageView(viewHolder.getMainImageView());
        unifiedNativeAdView.setBodyView(viewHolder.getTextView());

        // The action view takes precedence: a layout with both an action view and a call-to-action
        // text view registers only the action view.
        View cta = viewHolder.getActionView();
        if (cta != null) {
            unifiedNativeAdView.setCallToActionView(cta);
        } else {
            unifiedNativeAdView.setCallToActionView(viewHolder.getCallToActionView());
        }
        unifiedNativeAdView.setIconView(viewHolder.getIconImageView());
        //Rating Bar
        unifiedNativeAdView.setStarRatingView(viewHolder.getRatingBar());

        // The social-context view is registered as the store asset.
        unifiedNativeAdView.setStoreView(viewHolder.getSocialContext());


        ImageView imageView = viewHolder.getMainImageView();
        MediaView mediaView = viewHolder.getMediaView();


        // The media view replaces the plain image only when the layout provides both; if either is
        // missing, no media view is registered and both visibilities stay as they were.
        if (imageView != null && mediaView != null) {
            unifiedNativeAdView.setMediaView(mediaView);
            mediaView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
        setViewVisibility(viewHolder, View.VISIBLE);
    }

    @Override
    public boolean supports(@NonNull final BaseNativeAd nativeAd) {
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof GoogleNative.GoogleUnifiedNativeAd;
    }

    private void update(final GoogleNativeViewHolder viewHolder,
                        final GoogleNative.GoogleUnifiedNativeAd nativeAd) {
        ImageView mainImageView = viewHolder.getMainImageView();
        NativeRendererHelper.addTextView(viewHolder.getTitleView(), nativeAd.getTitle());
        NativeRendererHelper.addTextView(viewHolder.getTextView(), nativeAd.getText());
        NativeRendererHelper.addTextView(viewHolder.getCallToActionView(),
                nativeAd.getCallToAction());

        // Only the main image load reports to mOnLoadAdImageListener, and with no listener set
        // these callbacks do nothing; the icon loads below without a listener.
        NativeImageHelper.loadImageView(nativeAd.getMainImageUrl(), mainImageView,
                new NativeImageHelper.LoadImageListener() {
                    @Override
                    public void onImageLoaded() {
                        if (mOnLoadAdImageListener != null) {
                            mOnLoadAdImageListener.onAdImageLoaded();
                        }
                    }

                    @Override
                    public void onImageFailedToLoad() {
                        if (mOnLoadAdImageListener != null) {
                            mOnLoadAdImageListener.onAdImageFailedToLoad();
                        }
                    }
                });

        NativeImageHelper.loadImageView(nativeAd.getIconImageUrl(), viewHolder.getIconImageView());
        // When there is an icon view but the icon URL is null or empty, the main image is loaded
        // into the icon view as a fallback.
        if (viewHolder.getIconImageView() != null && TextUtils.isEmpty(nativeAd.getIconImageUrl()))
            NativeImageHelper.loadImageView(nativeAd.getMainImageUrl(), viewHolder.getIconImageView());



        NativeRendererHelper.addPrivacyInformationIcon(
                viewHolder.getPrivacyInformationIconImageView(),
                nativeAd.getPrivacyInformationIconImageUrl(),
                nativeAd.getPrivacyInformationIconClickThroughUrl());

        final RatingBar ratingBar = viewHolder.getRatingBar();
        // A null star rating hides the bar with INVISIBLE, which keeps its layout space, rather
        // than GONE.
        if (ratingBar != null) {
            if (nativeAd.getStarRating() != null) {
                ratingBar.setRating(nativeAd.getStarRating().floatValue());
                ratingBar.setVisibility(View.VISIBLE);
            } else {
                ratingBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    private static void setViewVisibility(final GoogleNativeViewHolder viewHolder,
                                          final int visibility) {
        if (viewHolder.getMainView() != null) {
            viewHolder.getMainView().setVisibility(visibility);
        }
    }
}
