/*
 * Keeps one native-ad loader per Activity in a static map. Each loader owns a NativeAdSource that
 * queues preloaded ads and a Builder that holds the ad id, local extras, clickability flags and
 * one ViewBinder.Builder per renderer type. A caller gets the loader through getNativeAdLoader and
 * configures the Builder: view-id extras and clickability flags first, because nativeRender copies
 * them at the moment it runs. The caller then calls registerRender, then loadAds. When the source
 * reports ads, the availability flag is set and the listener is told; getNativeAd then dequeues an
 * ad, and prepare binds it to a view. destroy releases the source and tracker and removes the
 * loader from the map.
 */
package com.mopub.nativeads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Instances are meant to come from getNativeAdLoader; the constructor is package-private so
 * outside code cannot create a second loader for an activity that the map does not know about.
 */
public class MoPubNativeAdLoader {
    /**
     * 预缓存数量
     */
    private static final int CACHE_LIMIT_DEFAULT = 1;
    /**
     * 缓存Loader
     */
    private static WeakHashMap<Context, MoPubNativeAdLoader> mMap = new WeakHashMap<Context, MoPubNativeAdLoader>();
    /**
     * 各种Render
     */
    private static NativeRenderFactory mFactory = NativeRenderFactory.getFactory();
    /**
     * NativeSource
     */
    private NativeAdSource mNativeAdSource;
    /**
     * ActivityContex
     */
    private Activity mContext;
    /**
     * 是否有广告可用
     */
    private boolean mAdsAvailable = false;
    /**
     * Loader监听器
     */
    private NativeAdsListener mListener;
    /**
     * 可见性监听器
     */
    private ImpressionTracker mImpressionTracker;
    /**
     * 渲染等Builder
     */
    private Builder mBuilder;

    /**
     * Running init() here means every new loader already has a source with the default cache size
     * of 1, an impression tracker and a Builder bound to this activity.
     */
    MoPubNativeAdLoader(Activity context) {
        mContext = context;
        init();
    }

    /**
     * Returns the cached loader for this activity or creates and caches one. The method is
     * synchronized on the class, so concurrent calls for one activity get a single instance. A
     * null activity yields null. After destroy has removed the entry, the next call builds a fresh
     * loader.
     */
    public synchronized static MoPubNativeAdLoader getNativeAdLoader(Activity context) {
        if (context == null) {
            return null;
        }

        MoPubNativeAdLoader loader = mMap.get(context);
        if (loader == null) {
            loader = new MoPubNativeAdLoader(context);
            mMap.put(context, loader);
        }

        return loader;
    }

    /**
     * Delegates with CACHE_LIMIT_DEFAULT, so the source preloads one ad.
     */
    public void init() {
        init(CACHE_LIMIT_DEFAULT);
    }

    /**
     * @param cacheSize 预缓存数量 ,小于等于0时使用默认值1
     */
    public void init(int cacheSize) {
        // A cacheSize of 0 or -3 falls back to 1, while 4 is passed through. Calling init again
        // replaces the source, the tracker and the Builder. Extras, the ad id and renderer
        // bindings set earlier are then gone, and registerRender must be run again on the new
        // source.
        mNativeAdSource = new NativeAdSource(cacheSize <= 0 ? CACHE_LIMIT_DEFAULT : cacheSize);
        NativeAdSource.AdSourceListener adSourcListener = new NativeAdSource.AdSourceListener() {
            @Override
            public void onAdsAvailable() {
                // The flag is set before the listener is called, so a listener may call
                // getNativeAd straight from onAdsAvailable and get an ad.
                mAdsAvailable = true;
                if (mListener != null) {
                    mListener.onAdsAvailable();
                }
            }
        };
        mNativeAdSource.setAdSourceListener(adSourcListener);
        mImpressionTracker = new ImpressionTracker(mContext);
        // The Builder keeps only a weak reference to the activity. build and registerRender read
        // that reference and give up when it has been cleared.
        mBuilder = new Builder();
        mBuilder.withActivity(mContext);
    }

    /**
     * 根据广告ID加载广告
     *
     * @param adId
     */
    public void loadAds(String adId, boolean syncImage) {
        // Clears the flag, so getNativeAd returns null until this new request makes the source
        // report ads again.
        mAdsAvailable = false;
        // After destroy the source is null and loading becomes a no-op.
        if (mNativeAdSource != null) {
            // build returns null unless nativeRender has set the static binding, the ad id is
            // non-empty and the activity is still alive. The source's own network listener is
            // wired in, so network results go to the source rather than to the caller.
            MoPubNative mpn = mBuilder.withAdId(adId).withSyncImage(syncImage)
                    .networkListener(mNativeAdSource.getMoPubNativeNetworkListener()).build();
            // An empty RequestParameters is sent, so no keywords or location go with the request.
            mNativeAdSource.loadAds(new RequestParameters.Builder().build(), mpn);
        }
    }

    /**
     * 获取一个对应的原生对象
     *
     * @return
     */
    public NativeAd getNativeAd() {
        // The flag is not cleared when an ad is taken. Later calls therefore keep going to the
        // source even after it has handed out every queued ad.
        if (mAdsAvailable && mNativeAdSource != null) {
            return mNativeAdSource.dequeueAd();
        }
        return null;
    }

    /**
     * 准备渲染View
     *
     * @param view
     * @param ad
     */
    public void prepare(View view, @NonNull NativeAd ad) {
        // The ad's content is bound into the view first; only then is the filled view handed to
        // the ad's prepare step.
        ad.renderAdView(view);
        ad.prepare(view);
    }

    /**
     * @return 是否有广告可用
     */
    public boolean isAdsAvailable() {
        return mAdsAvailable;
    }

    /**
     * 销毁所有资源
     */
    public void destroy() {
        // Nulling the fields makes later loadAds calls do nothing and makes getNativeAd return
        // null on this instance.
        if (mNativeAdSource != null) {
            mNativeAdSource.clear();
            mNativeAdSource = null;
        }

        if (mImpressionTracker != null) {
            mImpressionTracker.destroy();
            mImpressionTracker = null;
        }

        // Removing the entry means getNativeAdLoader creates a new loader for the same activity
        // instead of returning this one.
        mMap.remove(mContext);
    }

    /**
     * 设置Loader监听器
     *
     * @param listener
     */
    public void setNativeAdsListener(NativeAdsListener listener) {
        // The listener is called only when the source reports ads; if ads arrived before it was
        // set, there is no replay, so check isAdsAvailable too.
        mListener = listener;
    }

    /**
     * 向NativeSource注册已配置的Render
     */
    public void registerRender() {
        // Run this after nativeRender, because the static binding it always registers is created
        // there.
        mBuilder.registerRender(mNativeAdSource);
    }

    /**
     * @return Builder
     */
    public Builder getBuilder() {
        // This is the live Builder: changes made through it affect the next registerRender and
        // loadAds calls.
        return mBuilder;
    }

    /**
     * 广告Loader监听器
     */
    public interface NativeAdsListener {
        /**
         * 广告可用时回调
         */
        void onAdsAvailable();
    }

    /**
     * Collects the ad id, extras, clickability flags and layout bindings. It turns them into
     * renderers (registerRender) and into a configured MoPubNative request object (build).
     */
    public static class Builder {
        private static final String TAG = "MoPubNativeAdLoader";
        /**
         * {@link MoPubStaticNativeAdRenderer}
         */
        ViewBinder.Builder staticBuilder;
        /**
         * {@link GooglePublisherViewRenderer}
         */
        ViewBinder.Builder googleBuilder;
        /**
         * {@link GoogleMrecNativeViewRenderer}
         */
        ViewBinder.Builder googleMrecBuilder;
        /**
         * {@link FacebookAdRenderer}
         */
        ViewBinder.Builder fanBuilder;
        /**
         * {@link FacebookMrecRenderer}
         */
        ViewBinder.Builder fanMrecBuilder;
        /**
         * {@link VideoAdRenderer}
         */
        ViewBinder.Builder videoBannerBuilder;

        /**
         * {@link MoPubVideoNativeAdRenderer}
         */
        ViewBinder.Builder mediaBuilder;

        /**
         * {@link FacebookBannerAdRenderer}
         */
        ViewBinder.Builder fanNativeBannerBuilder;
        /**
         * NativeRenderFactory.ENUM_RENDER.FAN_ST
         */
        ViewBinder.Builder flurryStaticBuilder;
        /**
         * NativeRenderFactory.ENUM_RENDER.FAN_MEDIA
         */
        ViewBinder.Builder flurryVideoBuilder;
        /**
         * 额外参数
         */
        Map<String, Object> mLocalExtras = new HashMap<String, Object>();
        /**
         * 请求广告时需要传
         */
        String adId;
        /**
         * 是否同步下载MainImage
         */
        boolean syncLoadImage = true;
        /**
         * Held weakly so the Builder does not keep the activity alive; both registerRender and
         * build check for a cleared reference.
         */
        WeakReference<Context> mContext;
        /**
         * 主图是否可以点击
         */
        boolean mainImageClickable = true;
        /**
         * Icon是否可以点击
         */
        boolean iconClickable = true;
        /**
         * Title是否可以点击
         */
        boolean titleClickable = true;
        /**
         * desc是否可以点击
         */
        boolean descClickable = true;

        /**
         * Set again by loadAds before each build, to the current source's network listener.
         */
        MoPubNative.MoPubNativeNetworkListener listener;

        /**
         * Class names to exclude. build copies them into the extras under "exclude_demand_class"
         * only when at least one is present.
         */
        Set<String> excludeList = new HashSet<String>();

        /**
         * Keys under which callers store view ids via withExtra; getViewId reads them back when
         * nativeRender runs, and a missing key gives 0.
         */
        public static final String ACTION_VIEW_ID = "action_view_id";
        public static final String GOOGLE_SOCIAL_CONTEXT_ID = "social_context_id";
        public static final String GOOGLE_RATE_ID = "rate_id";

        /**
         * 配置额外的参数
         *
         * @param key
         * @param value
         * @return
         */
        public Builder withExtra(@NonNull String key, Object value) {
            // The same map feeds view ids to nativeRender and becomes the MoPubNative local extras
            // in build. Keys therefore stay in it across every later build.
            mLocalExtras.put(key, value);
            return this;
        }

        /**
         * @param context Activity Context
         * @return
         */
        public Builder withActivity(@NonNull Context context) {
            mContext = new WeakReference<Context>(context);
            return this;
        }

        /**
         * 广告ID
         *
         * @param adId
         * @return
         */
        public Builder withAdId(@NonNull String adId) {
            this.adId = adId;
            return this;
        }

        /**
         * @param syncLoadImage 是否同步下载Main_Image,默认同步
         * @return
         */
        public Builder withSyncImage(@NonNull boolean syncLoadImage) {
            this.syncLoadImage = syncLoadImage;
            return this;
        }

        /**
         * The clickability flags are copied into the binders only when nativeRender runs. Changing
         * one afterwards has no effect until nativeRender is called again.
         */
        public Builder mainImageClickable(@NonNull boolean clickable) {
            mainImageClickable = clickable;
            return this;
        }

        public Builder iconClickable(@NonNull boolean clickable) {
            iconClickable = clickable;
            return this;
        }

        public Builder titleClickable(@NonNull boolean clickable) {
            titleClickable = clickable;
            return this;
        }

        public Builder descClickable(@NonNull boolean clickable) {
            descClickable = clickable;
            return this;
        }

        public Builder networkListener(@NonNull MoPubNative.MoPubNativeNetworkListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Registers one renderer for each binding that nativeRender created, calling build() on
         * the binder again for each renderer. If the activity has been collected, it returns
         * without registering anything.
         */
        public void registerRender(NativeAdSource adSource) {
            Context ctx = mContext.get();
            if (ctx == null) {
                return;
            }
            // 注册渲染器
            // for instance:register a built-in FacebookAdRenderer
            if (fanBuilder != null)
                adSource.registerAdRenderer(new FacebookAdRenderer(fanBuilder.build()));

            // for instance:register a built-in FacebookBannerAdRenderer
            if (fanNativeBannerBuilder != null)
                adSource.registerAdRenderer(new FacebookBannerAdRenderer(fanNativeBannerBuilder.build()));
            // for instance:register a built-in FacebookMrecRenderer
            if (fanMrecBuilder != null)
                adSource.registerAdRenderer(new FacebookMrecRenderer(fanMrecBuilder.build()));

            // One binding serves two renderers, so both get identical view ids and extras.
            if (googleBuilder != null) {
                // for instance:register a built-in GoogleUnifiedAdRenderer
                adSource.registerAdRenderer(new GoogleUnifiedAdRenderer(googleBuilder.build()));
                // register a built-in GooglePublisherViewRenderer
                adSource.registerAdRenderer(new GooglePublisherViewRenderer(googleBuilder.build()));
            }
            if (googleMrecBuilder != null) {
                adSource.registerAdRenderer(new GoogleMrecNativeViewRenderer(googleMrecBuilder.build()));
            }
            if (videoBannerBuilder != null) {
                adSource.registerAdRenderer(new VideoAdRenderer(videoBannerBuilder.build()));
            }
            if (mediaBuilder != null) {
                adSource.registerAdRenderer(new MoPubVideoNativeAdRenderer(mediaBuilder.build()));
            }

            // Both binders get their renderer from the shared factory, chosen by enum constant
            // rather than constructed directly.
            if (flurryVideoBuilder != null) {
                adSource.registerAdRenderer(mFactory.getRender(NativeRenderFactory.ENUM_RENDER.FAN_MEDIA, flurryVideoBuilder.build()));
            }

            if (flurryStaticBuilder != null) {
                // After the optional renderers, the static renderer is always registered last,
                // whether or not other bindings exist.
                adSource.registerAdRenderer(mFactory.getRender(NativeRenderFactory.ENUM_RENDER.FAN_ST, flurryStaticBuilder.build()));
            }

            // for instance:register a built-in MoPubStaticNativeAdRenderer
            adSource.registerAdRenderer(new MoPubStaticNativeAdRenderer(staticBuilder.build()));

        }

        /**
         * @param className 添加需排除的广告类
         */
        public void addExcludeClass(String className) {
            // A Set is used, so adding the same class name twice keeps one entry.
            excludeList.add(className);
        }

        /**
         * 注册默认布局
         *
         * @param layoutId
         * @param mainImageId
         * @param iconImageId
         * @param titleId
         * @param textId
         * @param callToActionId
         * @param adChoiceId
         * @return
         */
        public Builder nativeRender(
                @LayoutRes int layoutId, @IdRes int mainImageId, @IdRes int iconImageId,
                @IdRes int titleId, @IdRes int textId, @IdRes int callToActionId, @IdRes int adChoiceId
        ) {
            // Applies one layout and one set of view ids to every binding that this method sets
            // up. The video banner binding gets the layout only. The google binding takes rating
            // and social-context ids from the extras instead of the privacy-icon id. For example,
            // calling withExtra("rate_id", ratingId) before this passes ratingId, while leaving it
            // out passes 0.
            staticRenderer(layoutId, mainImageId, iconImageId,
                    titleId, textId, callToActionId, adChoiceId);
            mediaRenderer(layoutId, mainImageId, iconImageId,
                    titleId, textId, callToActionId, adChoiceId);
            fanBannerRenderer(layoutId, mainImageId, iconImageId,
                    titleId, textId, callToActionId, adChoiceId);
            fanMediaRenderer(layoutId, mainImageId, iconImageId,
                    titleId, textId, callToActionId, adChoiceId);
            googleRenderer(layoutId, mainImageId, iconImageId,
                    titleId, textId, callToActionId, getViewId(GOOGLE_RATE_ID), getViewId(GOOGLE_SOCIAL_CONTEXT_ID));
            videoBannerRenderer(layoutId);

            flurryStaticRenderer(layoutId, mainImageId, iconImageId,
                    titleId, textId, callToActionId, adChoiceId);
            flurryVideoRenderer(layoutId, mainImageId, iconImageId,
                    titleId, textId, callToActionId, adChoiceId);
            return this;
        }

        /**
         * {@link MoPubStaticNativeAdRenderer}
         */
        private Builder staticRenderer(
                @LayoutRes int layoutId, @IdRes int mainImageId, @IdRes int iconImageId,
                @IdRes int titleId, @IdRes int textId, @IdRes int callToActionId,
                @IdRes int adChoiceId) {
            // The call-to-action is always clickable. Main image, title, text and icon follow the
            // Builder flags as they stand at this moment. "action_view" receives the id stored
            // under ACTION_VIEW_ID, or 0.
            staticBuilder = new ViewBinder.Builder(layoutId);
            staticBuilder.mainImageId(mainImageId);
            staticBuilder.iconImageId(iconImageId);
            staticBuilder.titleId(titleId);
            staticBuilder.textId(textId);
            staticBuilder.callToActionId(callToActionId);
            staticBuilder.privacyInformationIconImageId(adChoiceId);
            staticBuilder.setCtaClickable(true);
            staticBuilder.setMainImageClickable(mainImageClickable);
            staticBuilder.setTitleClickable(titleClickable);
            staticBuilder.setTextClickable(descClickable);
            staticBuilder.setIconImageClickable(iconClickable);
            staticBuilder.addExtra("action_view", getViewId(ACTION_VIEW_ID));
            return this;
        }

        /**
         * {@link MoPubVideoNativeAdRenderer}
         */
        private Builder mediaRenderer(
                @LayoutRes int layoutId, @IdRes int mainImageId, @IdRes int iconImageId,
                @IdRes int titleId, @IdRes int textId, @IdRes int callToActionId,
                @IdRes int adChoiceId) {
            // Same bindings and clickability as the static binding, stored separately for the
            // video renderer.
            mediaBuilder = new ViewBinder.Builder(layoutId);
            mediaBuilder.mainImageId(mainImageId);
            mediaBuilder.iconImageId(iconImageId);
            mediaBuilder.titleId(titleId);
            mediaBuilder.textId(textId);
            mediaBuilder.callToActionId(callToActionId);
            mediaBuilder.privacyInformationIconImageId(adChoiceId);
            mediaBuilder.setCtaClickable(true);
            mediaBuilder.setMainImageClickable(mainImageClickable);
            mediaBuilder.setTitleClickable(titleClickable);
            mediaBuilder.setTextClickable(descClickable);
            mediaBuilder.setIconImageClickable(iconClickable);
            mediaBuilder.addExtra("action_view", getViewId(ACTION_VIEW_ID));
            return this;
        }

        /**
         * {@link FacebookAdRenderer}
         */
        private Builder fanMediaRenderer(
                @LayoutRes int layoutId, @IdRes int mainImageId, @IdRes int iconImageId,
                @IdRes int titleId, @IdRes int textId, @IdRes int callToActionId,
                @IdRes int adChoiceId) {
            // Same bindings as the static binding, kept in fanBuilder.
            fanBuilder = new ViewBinder.Builder(layoutId);
            fanBuilder.mainImageId(mainImageId);
            fanBuilder.iconImageId(iconImageId);
            fanBuilder.titleId(titleId);
            fanBuilder.textId(textId);
            fanBuilder.callToActionId(callToActionId);
            fanBuilder.privacyInformationIconImageId(adChoiceId);
            fanBuilder.setCtaClickable(true);
            fanBuilder.setMainImageClickable(mainImageClickable);
            fanBuilder.setTitleClickable(titleClickable);
            fanBuilder.setTextClickable(descClickable);
            fanBuilder.setIconImageClickable(iconClickable);
            fanBuilder.addExtra("action_view", getViewId(ACTION_VIEW_ID));
            return this;
        }

        /**
         * {@link FacebookBannerAdRenderer}
         */
        private Builder fanBannerRenderer(
                @LayoutRes int layoutId, @IdRes int mainImageId, @IdRes int iconImageId,
                @IdRes int titleId, @IdRes int textId, @IdRes int callToActionId,
                @IdRes int adChoiceId) {
            // Same bindings again, kept in fanNativeBannerBuilder.
            fanNativeBannerBuilder = new ViewBinder.Builder(layoutId);
            fanNativeBannerBuilder.mainImageId(mainImageId);
            fanNativeBannerBuilder.iconImageId(iconImageId);
            fanNativeBannerBuilder.titleId(titleId);
            fanNativeBannerBuilder.textId(textId);
            fanNativeBannerBuilder.callToActionId(callToActionId);
            fanNativeBannerBuilder.privacyInformationIconImageId(adChoiceId);
            fanNativeBannerBuilder.setCtaClickable(true);
            fanNativeBannerBuilder.setMainImageClickable(mainImageClickable);
            fanNativeBannerBuilder.setTitleClickable(titleClickable);
            fanNativeBannerBuilder.setTextClickable(descClickable);
            fanNativeBannerBuilder.setIconImageClickable(iconClickable);
            fanNativeBannerBuilder.addExtra("action_view", getViewId(ACTION_VIEW_ID));
            return this;
        }

        /**
         * {@link FacebookMrecRenderer}
         */
        private Builder fanMrecRenderer(
                @LayoutRes int layoutId, @IdRes int mainImageId, @IdRes int iconImageId,
                @IdRes int titleId, @IdRes int textId, @IdRes int callToActionId,
                @IdRes int adChoiceId) {
            // Unlike the other binders, this one sets no clickability flags, so its renderer gets
            // the ViewBinder defaults.
            fanMrecBuilder = new ViewBinder.Builder(layoutId);
            fanMrecBuilder.mainImageId(mainImageId);
            fanMrecBuilder.iconImageId(iconImageId);
            fanMrecBuilder.titleId(titleId);
            fanMrecBuilder.textId(textId);
            fanMrecBuilder.callToActionId(callToActionId);
            fanMrecBuilder.privacyInformationIconImageId(adChoiceId);
            fanMrecBuilder.addExtra("action_view", getViewId(ACTION_VIEW_ID));
            return this;
        }

        /**
         * {@link GoogleUnifiedAdRenderer}
         * {@link GooglePublisherViewRenderer}
         */
        private Builder googleRenderer(
                @LayoutRes int layoutId, @IdRes int mainImageId, @IdRes int iconImageId,
                @IdRes int titleId, @IdRes int textId, @IdRes int callToActionId,
                @IdRes int rate_id, @IdRes int social_context_id) {
            // No privacy-icon id is bound here. Extra view ids go in under "rating" and
            // "social_context" next to "action_view".
            googleBuilder = new ViewBinder.Builder(layoutId);
            googleBuilder.mainImageId(mainImageId);
            googleBuilder.iconImageId(iconImageId);
            googleBuilder.titleId(titleId);
            googleBuilder.textId(textId);
            googleBuilder.callToActionId(callToActionId);
            googleBuilder.addExtra("rating", rate_id);
            googleBuilder.addExtra("social_context", social_context_id);
            googleBuilder.setCtaClickable(true);
            googleBuilder.setMainImageClickable(mainImageClickable);
            googleBuilder.setTitleClickable(titleClickable);
            googleBuilder.setTextClickable(descClickable);
            googleBuilder.setIconImageClickable(iconClickable);
            googleBuilder.addExtra("action_view", getViewId(ACTION_VIEW_ID));
            return this;
        }

        /**
         * {@link GoogleMrecNativeViewRenderer}
         */
        private Builder googleMrecRenderer(
                @LayoutRes int layoutId, @IdRes int mainImageId, @IdRes int iconImageId,
                @IdRes int titleId, @IdRes int textId, @IdRes int callToActionId,
                @IdRes int rate_id, @IdRes int social_context_id) {
            // Mirrors googleRenderer, with the rating and social-context ids passed in by the
            // caller.
            googleMrecBuilder = new ViewBinder.Builder(layoutId);
            googleMrecBuilder.mainImageId(mainImageId);
            googleMrecBuilder.iconImageId(iconImageId);
            googleMrecBuilder.titleId(titleId);
            googleMrecBuilder.textId(textId);
            googleMrecBuilder.callToActionId(callToActionId);
            googleMrecBuilder.addExtra("rating", rate_id);
            googleMrecBuilder.addExtra("social_context", social_context_id);
            googleMrecBuilder.setCtaClickable(true);
            googleMrecBuilder.setMainImageClickable(mainImageClickable);
            googleMrecBuilder.setTitleClickable(titleClickable);
            googleMrecBuilder.setTextClickable(descClickable);
            googleMrecBuilder.setIconImageClickable(iconClickable);
            googleMrecBuilder.addExtra("action_view", getViewId(ACTION_VIEW_ID));
            return this;
        }

        /**
         * {@link VideoAdRenderer}
         */
        private Builder videoBannerRenderer(
                @LayoutRes int layoutId) {
            // Only the layout is bound; VideoAdRenderer inflates it and uses its root view, not
            // any child ids.
            videoBannerBuilder = new ViewBinder.Builder(layoutId);
            return this;
        }

        /**
         * NativeRenderFactory.ENUM_RENDER.FAN_MEDIA
         */
        private Builder flurryVideoRenderer(
                @LayoutRes int layoutId, @IdRes int mainImageId, @IdRes int iconImageId,
                @IdRes int titleId, @IdRes int textId, @IdRes int callToActionId,
                @IdRes int adChoiceId) {
            // Same bindings as the static binding, used with the FAN_MEDIA factory renderer.
            flurryVideoBuilder = new ViewBinder.Builder(layoutId);
            flurryVideoBuilder.mainImageId(mainImageId);
            flurryVideoBuilder.iconImageId(iconImageId);
            flurryVideoBuilder.titleId(titleId);
            flurryVideoBuilder.textId(textId);
            flurryVideoBuilder.callToActionId(callToActionId);
            flurryVideoBuilder.privacyInformationIconImageId(adChoiceId);
            flurryVideoBuilder.setCtaClickable(true);
            flurryVideoBuilder.setMainImageClickable(mainImageClickable);
            flurryVideoBuilder.setTitleClickable(titleClickable);
            flurryVideoBuilder.setTextClickable(descClickable);
            flurryVideoBuilder.setIconImageClickable(iconClickable);
            flurryVideoBuilder.addExtra("action_view", getViewId(ACTION_VIEW_ID));
            return this;
        }

        /**
         * NativeRenderFactory.ENUM_RENDER.FAN_ST
         */
        private Builder flurryStaticRenderer(
                @LayoutRes int layoutId, @IdRes int mainImageId, @IdRes int iconImageId,
                @IdRes int titleId, @IdRes int textId, @IdRes int callToActionId,
                @IdRes int adChoiceId) {
            // Same bindings as the static binding, used with the FAN_ST factory renderer.
            flurryStaticBuilder = new ViewBinder.Builder(layoutId);
            flurryStaticBuilder.mainImageId(mainImageId);
            flurryStaticBuilder.iconImageId(iconImageId);
            flurryStaticBuilder.titleId(titleId);
            flurryStaticBuilder.textId(textId);
            flurryStaticBuilder.callToActionId(callToActionId);
            flurryStaticBuilder.privacyInformationIconImageId(adChoiceId);
            flurryStaticBuilder.setCtaClickable(true);
            flurryStaticBuilder.setMainImageClickable(mainImageClickable);
            flurryStaticBuilder.setTitleClickable(titleClickable);
            flurryStaticBuilder.setTextClickable(descClickable);
            flurryStaticBuilder.setIconImageClickable(iconClickable);
            flurryStaticBuilder.addExtra("action_view", getViewId(ACTION_VIEW_ID));
            return this;
        }

        /**
         * @return MoPubNative
         */
        public MoPubNative build() {

            // Returns null if nativeRender was never called, no activity was given, the ad id is
            // empty or no network listener is set.
            if ((staticBuilder == null) || (mContext == null)
                    || TextUtils.isEmpty(adId) || listener == null) {
                return null;
            }
            // The activity may have been collected since withActivity; then no request object can
            // be made.
            Context context = mContext.get();
            if (context == null) {
                return null;
            }
            MoPubNative mpn = new MoPubNative(context, adId, listener);
            // The extras hold the set itself, so a later addExcludeClass also changes what the
            // extras contain.
            if (excludeList.size() > 0) {
                mLocalExtras.put("exclude_demand_class", excludeList);
            }
            // Written on every build, replacing any value a caller stored under the same key with
            // withExtra.
            mLocalExtras.put("sync_load_image", syncLoadImage);
            mpn.setLocalExtras(mLocalExtras);
            return mpn;
        }

        /**
         * Returns the id only when the stored value is an Integer. For example,
         * withExtra("rate_id", 42) gives 42, while a missing key or the String "42" gives 0.
         */
        private int getViewId(final String key) {
            Object value = mLocalExtras.get(key);
            if ((value == null) || !(value instanceof Integer)) {
                return 0;
            }
            return (int) value;
        }
    }
}
