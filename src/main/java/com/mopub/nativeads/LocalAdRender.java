/*
 * Renders LocalStaticNative ads into a layout inflated from a ViewBinder. renderAdView looks up or
 * builds a StaticNativeViewHolder for each view and caches it in a WeakHashMap keyed by the view.
 * update fills the title, text and call-to-action text, loads the main image, icon and privacy
 * icon, and stores the clickable views the binder enables in the ad's extras under
 * clickable_views. supports returns false for every ad, and LocalNative passes this renderer
 * directly into the NativeAd it builds.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class LocalAdRender implements MoPubAdRenderer<LocalNativeAd.LocalStaticNative> {

    public interface LoadAdImageListener {
        void onAdImageLoaded();

        void onAdImageFailedToLoad();
    }

    /**
     * Only the main image load in update reports to this listener; while it is null the callbacks
     * do nothing.
     */
    MoPubStaticNativeAdRenderer.LoadAdImageListener mOnLoadAdImageListener = null;

    public void setOnLoadAdImageListener(MoPubStaticNativeAdRenderer.LoadAdImageListener loadAdImageListener) {
        mOnLoadAdImageListener = loadAdImageListener;
    }

    @NonNull
    private final ViewBinder mViewBinder;
    @NonNull
    final WeakHashMap<View, StaticNativeViewHolder> mViewHolderMap;

    public LocalAdRender(@NonNull ViewBinder viewBinder) {
        mViewBinder = viewBinder;
        mViewHolderMap = new WeakHashMap<View, StaticNativeViewHolder>();
    }

    @Override
    @NonNull
    public View createAdView(@NonNull final Context context, @Nullable final ViewGroup parent) {
        // attachToRoot is false, so the returned view is not yet added to the parent.
        return LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(@NonNull final View view,
                             @NonNull final LocalNativeAd.LocalStaticNative staticNativeAd) {
        StaticNativeViewHolder viewHolder = mViewHolderMap.get(view);
        if (viewHolder == null) {
            viewHolder = StaticNativeViewHolder.fromViewBinder(view, mViewBinder);
            mViewHolderMap.put(view, viewHolder);
        }

        update(viewHolder, staticNativeAd);
        NativeRendererHelper.updateExtras(viewHolder.mainView, mViewBinder.extras, staticNativeAd.getExtras());
        // Visibility is set last, after the content and extras are written.
        setViewVisibility(viewHolder, View.VISIBLE);
    }

    @Override
    public boolean supports(@NonNull final BaseNativeAd nativeAd) {
        return false;
    }

    private void update(@NonNull final StaticNativeViewHolder viewHolder,
                        @NonNull final StaticNativeAd nativeAd) {
        NativeRendererHelper.addTextView(viewHolder.titleView, nativeAd.getTitle());
        NativeRendererHelper.addTextView(viewHolder.textView, nativeAd.getText());
        NativeRendererHelper.addTextView(viewHolder.callToActionView, nativeAd.getCallToAction());

        NativeImageHelper.loadImageView(nativeAd.getMainImageUrl(), viewHolder.mainImageView,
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


        NativeImageHelper.loadImageView(nativeAd.getIconImageUrl(), viewHolder.iconImageView);
        NativeRendererHelper.addPrivacyInformationIcon(
                viewHolder.privacyInformationIconImageView,
                nativeAd.getPrivacyInformationIconImageUrl(),
                nativeAd.getPrivacyInformationIconClickThroughUrl());

        // Built fresh on each render and stored as an extra, so rendering the ad again replaces
        // the earlier list. A view is added only if its binder flag is set and the holder found
        // it; for example, with only the title and CTA flags set, the list holds those two views
        // in that order.
        final List<View> clickableViews = new ArrayList<>();
        if (mViewBinder.isMainImageClickable && viewHolder.mainImageView != null) {
            clickableViews.add(viewHolder.mainImageView);
        }
        if (mViewBinder.isIconImageClickable && viewHolder.iconImageView != null) {
            clickableViews.add(viewHolder.iconImageView);
        }
        if (mViewBinder.isTitleClickable && viewHolder.titleView != null) {
            clickableViews.add(viewHolder.titleView);
        }
        if (mViewBinder.isTextClickable && viewHolder.textView != null) {
            clickableViews.add(viewHolder.textView);
        }
        if (mViewBinder.isCtaClickable && viewHolder.callToActionView != null) {
            clickableViews.add(viewHolder.callToActionView);
        }
        nativeAd.addExtra("clickable_views", clickableViews);

    }

    private void setViewVisibility(@NonNull final StaticNativeViewHolder viewHolder,
                                   final int visibility) {
        if (viewHolder.mainView != null) {
            viewHolder.mainView.setVisibility(visibility);
        }
    }

}
