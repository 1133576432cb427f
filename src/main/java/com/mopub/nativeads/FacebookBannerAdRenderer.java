/*
 * Renders a Facebook banner-style native ad into a layout inflated from a ViewBinder, and wraps
 * that layout so Audience Network views can be spliced around it. createAdView puts the inflated
 * layout inside a FrameLayout that carries ID_WRAPPING_FRAME. renderAdView caches a view holder on
 * that frame, undoes any NativeAdLayout left by an earlier render, wraps the inflated layout in a
 * fresh NativeAdLayout, and then binds the ad's text, ad-options view and clickable views. The
 * holder swaps the icon ImageView for a MediaView once, when it is built. insertFanAdView and
 * removeFanAdView are inverses, so a recycled view can be rendered again without nesting layouts.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.mopub.common.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class FacebookBannerAdRenderer implements MoPubAdRenderer<FacebookNativeBanner.FacebookBannerNative> {
    /**
     * Supplies the layout id, the view ids and the per-view clickable flags that update reads.
     */
    private final ViewBinder mViewBinder;
    //region For Fan The ad view type is determined by the library. Use an id to identify the ad view for easier clean up.
    private static final String TAG = "FacebookBannerAdRenderer";
    /**
     * Tag that marks the LinearLayout holding the AdOptionsView, so that update can find and drop
     * the container left by a previous render.
     */
    private static final String TAG_AD_OPTIONS = "FacebookBannerAdRendererAdOptions";

    /**
     * A special ID for the Fan ad view.
     */
    public static final int ID_FAN_NATIVE_VIEW = 2017112420;

    /**
     * A special ID for the wrapping FrameLayout. A non existing id that doesn't conflict with
     * the view ids in {@link ViewBinder}.
     */
    public static final int ID_WRAPPING_FRAME = 2017112419;

    /**
     * ID_FAN_NATIVE_VIEW is set on the NativeAdLayout by insertFanAdView and looked up again by
     * removeFanAdView.
     */
    public FacebookBannerAdRenderer(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    @NonNull
    @Override
    public View createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
        // The parent is passed only so the inflated layout gets layout params; attachToRoot is
        // false, so the result stays detached until it is wrapped below.
        View wrappingView = LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
        FrameLayout wrappingView2 = new FrameLayout(context);
        wrappingView2.setId(ID_WRAPPING_FRAME);
        wrappingView2.addView(wrappingView);
        // Callers receive the wrapper, not the inflated layout; insertFanAdView and
        // removeFanAdView check for this frame's id and do nothing when given any other view.
        return wrappingView2;
    }


    @Override
    public void renderAdView(@NonNull View view, @NonNull FacebookNativeBanner.FacebookBannerNative nativeAd) {
        // 1. Try to retrieve the viewHolder from the view's tag.
        final FacebookNativeViewHolder viewHolder;
        // The holder is kept as a tag on the view, so it goes away with the view; a reused view
        // keeps the icon MediaView built on its first render.
        FacebookNativeViewHolder cachedHolder = (FacebookNativeViewHolder) view.getTag(ID_WRAPPING_FRAME);
        if (cachedHolder != null) {
            viewHolder = cachedHolder;
        } else {
            // 2. If the view has no view holder yet, build one.
            viewHolder = FacebookNativeViewHolder.fromViewBinder(view, mViewBinder);
            // ID_WRAPPING_FRAME serves both as the tag key here and as the wrapping frame's view
            // id.
            view.setTag(ID_WRAPPING_FRAME, viewHolder);
        }
        //region Add the fan view and set the view to visible
        removeFanAdView(view, true);
        // A new layout is created on each render, after removeFanAdView above has put the inflated
        // layout back as the frame's child 0; without that step, insertFanAdView would wrap the
        // previous NativeAdLayout inside the new one.
        NativeAdLayout nativeAdLayout = new NativeAdLayout(view.getContext());
        // This same layout is then handed to update, where the AdOptionsView is tied to it.
        insertFanAdView(nativeAdLayout, view);

        // Add data
        update(viewHolder, nativeAd, nativeAdLayout);

        setViewVisibility(viewHolder, View.VISIBLE);
    }

    @Override
    public boolean supports(@NonNull BaseNativeAd nativeAd) {
        // A null ad is rejected here rather than answered with false.
        Preconditions.checkNotNull(nativeAd);
        boolean result = nativeAd instanceof FacebookNativeBanner.FacebookBannerNative;
        return result;
    }

    /**
     * Fills the three text views, replaces the privacy icon with an AdOptionsView, and records on
     * the ad, as extras, the icon MediaView and the list of views that should take clicks.
     */
    private void update(FacebookNativeViewHolder viewHolder, FacebookNativeBanner.FacebookBannerNative nativeAd, NativeAdLayout layout) {
        NativeRendererHelper.addTextView(viewHolder.getTitleView(), nativeAd.getTitle());
        NativeRendererHelper.addTextView(viewHolder.getTextView(), nativeAd.getText());
        NativeRendererHelper.addTextView(viewHolder.getCallToActionView(), nativeAd.getCallToAction());
        ImageView privacy = viewHolder.getPrivacyInformationIconImageView();
        // The privacy icon is hidden rather than removed; the options view goes right after it and
        // takes its layout params with size forced to wrap content. A container left by an
        // earlier render is removed first.
        if (privacy != null) {
            // Both the old and the new options containers live in the privacy icon's parent.
            ViewGroup parent = (ViewGroup) privacy.getParent();
            View oldOptions = parent.findViewWithTag(TAG_AD_OPTIONS);
            if (oldOptions != null) {
                parent.removeView(oldOptions);
            }
            AdOptionsView adOptionsView =
                    new AdOptionsView(privacy.getContext(), nativeAd.getFacebookNativeAd(), layout);
            LinearLayout ll = new LinearLayout(privacy.getContext());
            ll.setTag(TAG_AD_OPTIONS);
            ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.addView(adOptionsView, 0);

            // This is the privacy icon's own LayoutParams object, so forcing wrap content here
            // also changes the hidden icon's params; addView then applies it to the container in
            // place of the params set on it above.
            ViewGroup.LayoutParams params = privacy.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Example: with the privacy icon at index 2, the container goes to index 3, directly
            // after the now hidden icon.
            parent.addView(ll, parent.indexOfChild(privacy) + 1, params);
            privacy.setVisibility(View.GONE);
        }

        List<View> clickableViews = new ArrayList<>();

        // The icon MediaView is stored under iconViewForAd whenever it exists, whether or not it
        // is clickable.
        if (viewHolder.getIconImageView() != null) {
            nativeAd.addExtra("iconViewForAd", viewHolder.getIconImageView());
        }
        if (mViewBinder.isIconImageClickable && viewHolder.getIconImageView() != null) {
            clickableViews.add(viewHolder.getIconImageView());
        }
        if (mViewBinder.isTitleClickable && viewHolder.getTitleView() != null) {
            clickableViews.add(viewHolder.getTitleView());
        }
        if (mViewBinder.isTextClickable && viewHolder.getTextView() != null) {
            clickableViews.add(viewHolder.getTextView());
        }
        if (mViewBinder.isCtaClickable && viewHolder.getCallToActionView() != null) {
            clickableViews.add(viewHolder.getCallToActionView());
        }
        // Unlike the other views, the action view has no clickable flag in the ViewBinder and is
        // added whenever it is present.
        if (viewHolder.getActionView() != null) {
            clickableViews.add(viewHolder.getActionView());
        }
        // A new list is built on every render; it is empty when no view qualifies.
        nativeAd.addExtra("clickable_views", clickableViews);
    }

    /**
     * Only the main view is touched; a holder without a main view leaves visibility as it is.
     */
    private static void setViewVisibility(@NonNull final FacebookNativeViewHolder viewHolder, final int visibility) {
        if (viewHolder.getMainView() != null) {
            viewHolder.getMainView().setVisibility(visibility);
        }
    }


    /**
     * Pairs the static holder's views with a MediaView that stands in for the icon ImageView; it
     * is built once per view and then reused from the view's tag.
     */
    static class FacebookNativeViewHolder {
        private final StaticNativeViewHolder mStaticNativeViewHolder;

        private final MediaView mAdIconView;

        private FacebookNativeViewHolder(@NonNull StaticNativeViewHolder holder,
                                         @Nullable MediaView adIconView) {

            mStaticNativeViewHolder = holder;
            mAdIconView = adIconView;
        }

        static FacebookNativeViewHolder fromViewBinder(View view,
                                                       ViewBinder viewBinder) {
            StaticNativeViewHolder holder = StaticNativeViewHolder.fromViewBinder(view, viewBinder);
            // Adds the MediaView into the layout as a side effect, and gives null when the binder
            // has no icon view.
            MediaView iconView = addIconView(holder.iconImageView);
            return new FacebookNativeViewHolder(holder, iconView);
        }

        public View getMainView() {
            return mStaticNativeViewHolder.mainView;
        }

        @Nullable
        public TextView getTitleView() {
            return mStaticNativeViewHolder.titleView;
        }

        @Nullable
        public TextView getTextView() {
            return mStaticNativeViewHolder.textView;
        }

        @Nullable
        public TextView getCallToActionView() {
            return mStaticNativeViewHolder.callToActionView;
        }

        @Nullable
        public TextView getActionView() {
            return mStaticNativeViewHolder.actionView;
        }

        @Nullable
        public ImageView getMainImageView() {
            return mStaticNativeViewHolder.mainImageView;
        }

        @Nullable
        public MediaView getIconImageView() {
            return mAdIconView;
        }

        @Nullable
        public ImageView getPrivacyInformationIconImageView() {
            return mStaticNativeViewHolder.privacyInformationIconImageView;
        }

        /**
         * Hides the icon ImageView and inserts a MediaView right after it in the same parent, so
         * the MediaView takes the icon's place.
         */
        private static MediaView addIconView(View iconImageView) {
            if (iconImageView == null) {
                return null;
            }

            Context context = iconImageView.getContext();
            ViewGroup.LayoutParams params = iconImageView.getLayoutParams();
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(params.width, params.height);

            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;

                iconParams.setMargins(marginLayoutParams.leftMargin, marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
            }

            if (params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) params;
                int[] rules = relativeLayoutParams.getRules();

                for (int i = 0; i < rules.length; i++) {
                    iconParams.addRule(i, rules[i]);
                }

                // INVISIBLE rather than GONE keeps the icon's space, so siblings positioned
                // relative to it in a RelativeLayout stay where they are.
                iconImageView.setVisibility(View.INVISIBLE);
            } else {
                iconImageView.setVisibility(View.INVISIBLE);
            }

            MediaView adIconView = new MediaView(context.getApplicationContext());

            // We got the icon view through findViewById, so it must have a parent

            ViewGroup parent = (ViewGroup) iconImageView.getParent();
            // Example: an icon at index 1 puts the MediaView at index 2; because both views share
            // the same params object, they carry the same size, margins and rules.
            parent.addView(adIconView, parent.indexOfChild(iconImageView) + 1, params);

            return adIconView;
        }
    }

    //region For native add view (Fan ad view)

    /**
     * Insert the fan native view into the current view's view hierarchy.
     *
     * @param fanAdLayout The FAN NativeAdView.
     * @param view        The MRect ad view.
     */
    private void insertFanAdView(ViewGroup fanAdLayout, View view) {
        // If the given view is not the wrapper from createAdView, the inflated layout is left
        // unwrapped and only a warning is logged; update still runs, with the layout not attached.
        if (!(view instanceof ViewGroup) ||
                view.getId() != ID_WRAPPING_FRAME) {
            Log.w(TAG, "Couldn't add Fan native ad view. Wrapping view not found.");
            return;
        }

        fanAdLayout.setId(ID_FAN_NATIVE_VIEW);
        ViewGroup wrappingView = ((ViewGroup) view);
        View oldView = wrappingView.getChildAt(0);
        // The NativeAdLayout takes over the child's params object, margins included, so it sits in
        // the frame where the child sat; the child itself gets plain FrameLayout params with only
        // width and height. Example: a child with MATCH_PARENT width and 8px margins leaves the
        // margins on the layout and none on itself.
        ViewGroup.LayoutParams childParams = oldView.getLayoutParams();
        fanAdLayout.setLayoutParams(childParams);
        wrappingView.removeView(oldView);
        fanAdLayout.addView(oldView, new FrameLayout.LayoutParams(childParams.width, childParams.height));
        // Index 0 matches the inflated layout's old position, so removeFanAdView later puts the
        // layout back at that same place.
        wrappingView.addView(fanAdLayout, 0);
    }

    /**
     * Undoes insertFanAdView by taking the NativeAdLayout out of the frame and putting its child
     * back at the layout's old index; a frame that has no such layout is left as it is.
     */
    private void removeFanAdView(@NonNull View view, boolean preservePadding) {
        if (!(view instanceof FrameLayout) ||
                view.getId() != ID_WRAPPING_FRAME) {
            return;
        }

        View fanAdView = view.findViewById(ID_FAN_NATIVE_VIEW);
        if (fanAdView != null) {
            ViewGroup wrappingView = ((ViewGroup) view);
            int index = wrappingView.indexOfChild(fanAdView);
            wrappingView.removeView(fanAdView);
            ViewGroup fanAdViewGroup = ((ViewGroup) fanAdView);
            View oldView = fanAdViewGroup.getChildAt(0);
            if (oldView != null) {
                // When preservePadding is set, the margins held by the NativeAdLayout, which are
                // the child's original params from insertFanAdView, are copied back onto the
                // child, restoring the spacing that the insert stripped.
                if (preservePadding) {
                    FrameLayout.LayoutParams oldLayoutParams = (FrameLayout.LayoutParams) oldView.getLayoutParams();
                    FrameLayout.LayoutParams newLayoutParams = (FrameLayout.LayoutParams) fanAdView.getLayoutParams();
                    oldLayoutParams.setMargins(
                            newLayoutParams.leftMargin,
                            newLayoutParams.topMargin,
                            newLayoutParams.rightMargin,
                            newLayoutParams.bottomMargin);
                }
                fanAdViewGroup.removeView(oldView);
                // The child is re-added with its current params; the removed NativeAdLayout is
                // dropped, and the next render creates a new one.
                wrappingView.addView(oldView, index);
            }
        }
    }
//endregion
}
