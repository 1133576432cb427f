package com.mopub.nativeads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Shared base of the Google renderers: the binder, the view holder type and the moving of a
 * UnifiedNativeAdView in and out of the wrapping frame made by createAdView.
 */
public class GoogleAdRenderer {
    private static final String TAG = "GoogleAdRenderer";

    /**
     * Id of the wrapping FrameLayout made by the renderers' createAdView.
     */
    static final int ID_WRAPPING_FRAME = 2017112417;

    /**
     * Id of the Google ad view inside it; the ads' prepare and clear look it up.
     */
    static final int ID_GOOGLE_NATIVE_VIEW = 2017112418;

    @NonNull
    protected final ViewBinder mViewBinder;

    public GoogleAdRenderer(@NonNull ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    /**
     * Puts the ad view between the wrapping frame and the inflated layout.
     */
    void insertGoogleAdView(UnifiedNativeAdView googleAdView, View view) {
        if (!(view instanceof ViewGroup) || view.getId() != ID_WRAPPING_FRAME) {
            Log.w(TAG, "Couldn't add Google native ad view. Wrapping view not found.");
            return;
        }
        googleAdView.setId(ID_GOOGLE_NATIVE_VIEW);
        ViewGroup wrappingView = (ViewGroup) view;
        View oldView = wrappingView.getChildAt(0);
        ViewGroup.LayoutParams oldParams = oldView.getLayoutParams();
        googleAdView.setLayoutParams(oldParams);
        wrappingView.removeView(oldView);
        googleAdView.addView(oldView,
                new FrameLayout.LayoutParams(oldParams.width, oldParams.height));
        wrappingView.addView(googleAdView, 0);
    }

    /**
     * Takes the ad view out again and puts the inflated layout back in its place, keeping the ad
     * view's margins when preservePadding is set.
     */
    void removeGoogleAdView(@NonNull View view, boolean preservePadding) {
        if (!(view instanceof FrameLayout) || view.getId() != ID_WRAPPING_FRAME) {
            return;
        }
        View googleAdView = view.findViewById(ID_GOOGLE_NATIVE_VIEW);
        if (!(googleAdView instanceof ViewGroup)) {
            return;
        }
        ViewGroup wrappingView = (ViewGroup) view;
        int index = wrappingView.indexOfChild(googleAdView);
        wrappingView.removeView(googleAdView);
        View oldView = ((ViewGroup) googleAdView).getChildAt(0);
        if (oldView != null) {
            if (preservePadding) {
                FrameLayout.LayoutParams oldParams = (FrameLayout.LayoutParams) oldView.getLayoutParams();
                FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) googleAdView.getLayoutParams();
                oldParams.setMargins(adParams.leftMargin, adParams.topMargin,
                        adParams.rightMargin, adParams.bottomMargin);
            }
            ((ViewGroup) googleAdView).removeView(oldView);
            wrappingView.addView(oldView, index);
        }
    }

    /**
     * The static holder plus the views only Google ads fill: rating bar, social context (the
     * store), the action view and a MediaView placed right after the main image.
     */
    static class GoogleNativeViewHolder {
        private final StaticNativeViewHolder mStaticNativeViewHolder;
        private final RatingBar mRatingBar;
        private final View mSocialContext;
        private final MediaView mMediaView;

        private GoogleNativeViewHolder(StaticNativeViewHolder holder, RatingBar ratingBar,
                                       View socialContext, MediaView mediaView) {
            mStaticNativeViewHolder = holder;
            mRatingBar = ratingBar;
            mSocialContext = socialContext;
            mMediaView = mediaView;
        }

        static GoogleNativeViewHolder fromViewBinder(View view, ViewBinder viewBinder) {
            StaticNativeViewHolder holder = StaticNativeViewHolder.fromViewBinder(view, viewBinder);
            View rating = findExtraView(view, viewBinder, "rating");
            return new GoogleNativeViewHolder(holder,
                    rating instanceof RatingBar ? (RatingBar) rating : null,
                    findExtraView(view, viewBinder, "social_context"),
                    addMediaView(holder.mainImageView));
        }

        private static View findExtraView(View view, ViewBinder viewBinder, String key) {
            Integer id = viewBinder.extras.get(key);
            return id != null && id != 0 ? view.findViewById(id) : null;
        }

        /**
         * Adds a hidden MediaView with the main image's layout params after it in the same parent.
         */
        private static MediaView addMediaView(ImageView mainImageView) {
            if (mainImageView == null || !(mainImageView.getParent() instanceof ViewGroup)) {
                return null;
            }
            MediaView mediaView = new MediaView(mainImageView.getContext());
            mediaView.setVisibility(View.GONE);
            ViewGroup parent = (ViewGroup) mainImageView.getParent();
            parent.addView(mediaView, parent.indexOfChild(mainImageView) + 1,
                    mainImageView.getLayoutParams());
            return mediaView;
        }

        View getMainView() {
            return mStaticNativeViewHolder.mainView;
        }

        @Nullable
        TextView getTitleView() {
            return mStaticNativeViewHolder.titleView;
        }

        @Nullable
        TextView getTextView() {
            return mStaticNativeViewHolder.textView;
        }

        @Nullable
        TextView getCallToActionView() {
            return mStaticNativeViewHolder.callToActionView;
        }

        @Nullable
        View getActionView() {
            return mStaticNativeViewHolder.actionView;
        }

        @Nullable
        ImageView getMainImageView() {
            return mStaticNativeViewHolder.mainImageView;
        }

        @Nullable
        ImageView getIconImageView() {
            return mStaticNativeViewHolder.iconImageView;
        }

        @Nullable
        ImageView getPrivacyInformationIconImageView() {
            return mStaticNativeViewHolder.privacyInformationIconImageView;
        }

        @Nullable
        RatingBar getRatingBar() {
            return mRatingBar;
        }

        @Nullable
        View getSocialContext() {
            return mSocialContext;
        }

        @Nullable
        MediaView getMediaView() {
            return mMediaView;
        }
    }
}
