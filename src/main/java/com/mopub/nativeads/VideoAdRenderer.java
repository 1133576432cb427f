/*
 * Renders a VideoNative.VideoNativeAd by taking the ad's MoPubView and making it, centered in a
 * new full-width FrameLayout, the only child of the inflated layout's root. createAdView inflates
 * the ViewBinder layout without attaching it. renderAdView finds or creates a holder for that view
 * in a weak map and rebuilds the root's children on every call. supports accepts only
 * VideoNative.VideoNativeAd.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.common.Preconditions;
import com.mopub.common.util.Views;
import com.mopub.mobileads.MoPubView;

import java.util.WeakHashMap;

public class VideoAdRenderer implements MoPubAdRenderer<VideoNative.VideoNativeAd> {
    public static final String TAG = "VideoAdRenderer";
    private static final String ENABLED_DELAY_TO_SHOW = "delay";

    private final ViewBinder mViewBinder;
    /**
     * Holders keyed weakly by their root view, so a holder is dropped once its view is no longer
     * referenced elsewhere.
     */
    final WeakHashMap<View, VideoNativeViewHolder> mViewHolderMap;

    public VideoAdRenderer(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
        mViewHolderMap = new WeakHashMap<View, VideoNativeViewHolder>();
    }

    @NonNull
    @Override
    public View createAdView(@NonNull Context context, final ViewGroup parent) {
        // attachToRoot is false; the caller adds the returned view to its parent.
        return LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
    }

    /**
     * 绑定数据
     *
     * @param view
     * @param videoNativeAd
     */
    @Override
    public void renderAdView(@NonNull View view, @NonNull final VideoNative.VideoNativeAd videoNativeAd) {
        final VideoNativeViewHolder holder = createViewHolder(view);
        MoPubView webView = videoNativeAd.getMopubView();
        // Without a MoPubView nothing is changed and the view keeps its inflated content.
        if (webView != null) {
            // The web view may still sit in a view from an earlier render; addView throws
            // IllegalStateException for a child that already has a parent.
            Views.removeFromParent(webView);
            // The layout's root must be a ViewGroup, or this cast throws ClassCastException.
            ViewGroup rootView = (ViewGroup) holder.mRootView;
            rootView.removeAllViews();

            final FrameLayout.LayoutParams llp = new FrameLayout
                    .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            llp.gravity = Gravity.CENTER;
            FrameLayout fl = new FrameLayout(view.getContext());
            fl.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            fl.addView(webView, llp);
            rootView.setBackgroundColor(Color.alpha(0));

            rootView.removeAllViews();
            // Index 0 makes the FrameLayout the first child; after removeAllViews it is the only
            // one.
            rootView.addView(fl, 0);

        }
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof VideoNative.VideoNativeAd;
    }

    private VideoNativeViewHolder createViewHolder(@NonNull View view) {
        // Reuses the holder for a view rendered before, so repeated renders of one view create no
        // new holders.
        VideoNativeViewHolder holder = mViewHolderMap.get(view);
        if (holder == null) {
            holder = VideoNativeViewHolder.fromViewBinder(view);
            mViewHolderMap.put(view, holder);
        }
        return holder;
    }

    private static void setViewVisibility(final VideoNativeViewHolder holder, int visibility) {

        if (holder.getMainView() != null) {
            holder.getMainView().setVisibility(visibility);
        }
    }

    static class VideoNativeViewHolder {
        private final View mRootView;

        private VideoNativeViewHolder(final View view) {
            mRootView = view;
        }


        static VideoNativeViewHolder fromViewBinder(final View view) {
            return new VideoNativeViewHolder(view);
        }

        public View getMainView() {
            return mRootView;
        }

    }
}
