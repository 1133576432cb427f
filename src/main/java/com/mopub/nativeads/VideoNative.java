/*
 * Serves a MoPub banner through the native ad interface: loadNativeAd checks the server placement
 * id, copies selected local and server extras into a VideoNativeAd, attaches the demand listener
 * and starts the load. VideoNativeAd builds a MoPubView with that id, keywords, optional AppMonet
 * bids and excluded classes. It relays demand events and turns banner callbacks into native
 * loaded, failed, impression and click reports. A weak reference to the banner lets clear and
 * destroy tear it down.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.mopub.common.DemandInternalAdListener;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.util.Reflection;
import com.mopub.common.util.Utils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class VideoNative extends AdSdkCustomEventNative {
    /**
     * Looked up by name at runtime; when the class is absent, doMonetAction only logs and the load
     * goes on.
     */
    private static final String APPMONET_ACTION_CLASS = "com.monet.bidder.AppMonet";
    private static final String PLACEMENT_ID_KEY = "placement_id";
    /**
     * Key in localExtras whose value, when present, is copied unchanged into the ad extras under
     * the same name.
     */
    private final static String ENABLED_DELAY_TO_SHOW = "delay";

    @Override
    protected void loadNativeAd(
            @NonNull Context context, @NonNull CustomEventNativeListener customEventNativeListener,
            @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) {
        // Forwards with a null demand listener, which the VideoNativeAd forwarders check before
        // each call.
        loadNativeAd(context, customEventNativeListener, localExtras, serverExtras, null);
    }

    @Override
    protected void loadNativeAd(
            @NonNull Context context, @NonNull CustomEventNativeListener customEventNativeListener,
            @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras, DemandInternalAdListener listener) {

        // A missing or empty placement_id fails with a configuration error before any ad object is
        // created.
        if (!extrasAreValid(serverExtras)) {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        // Read here but added after the other extras; the order makes no difference because they
        // all go into one map.
        Object o = localExtras.get(ENABLED_DELAY_TO_SHOW);
        VideoNativeAd videoNativeAd = new VideoNativeAd(context, placementId, customEventNativeListener);
        // Always stored. onBannerLoaded later unboxes it as a boolean, so the value must be a
        // non-null Boolean by then.
        videoNativeAd.addExtra("mode", Utils.getSwapConfig(serverExtras));
        videoNativeAd.addExtra("sync_load_image", Utils.getSyncLoadImageConfig(localExtras));
        // The optional extras are copied only when present, so getExtra returns null for them
        // otherwise.
        Object excludeClass = localExtras.get("exclude_demand_class");
        if (excludeClass != null) {
            videoNativeAd.addExtra("exclude_demand_class", excludeClass);
        }
        Object nativeToBannerKv = localExtras.get("native_to_banner_kv");
        if (nativeToBannerKv != null) {
            videoNativeAd.addExtra("native_to_banner_kv", nativeToBannerKv);
        }
        if (o != null) {
            videoNativeAd.addExtra(ENABLED_DELAY_TO_SHOW, o);
        }
        // The anonymous forwarder built in loadAd reads this field at callback time, so a null
        // listener just mutes the demand events.
        videoNativeAd.setDemandInternalAdListener(listener);
        videoNativeAd.loadAd();
    }

    /**
     * Returns false for a missing or empty value; for example "" gives false and "abc" gives true.
     */
    private boolean extrasAreValid(Map<String, String> serverExtras) {
        String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        return (placementId != null && placementId.length() > 0);
    }

    /**
     * Acts as both the native ad handed to the native listener and the listener of the banner it
     * loads.
     */
    static class VideoNativeAd extends BaseNativeAd implements MoPubView.BannerAdListener {
        private static final String TAG = "VideoNativeAd";
        @NonNull
        private final Map<String, Object> mExtras;
        private final CustomEventNativeListener mCustomEventNativeListener;
        private Context mContext;
        private final String unitId;
        /**
         * Held weakly, so this adapter does not keep the banner alive; once the banner is
         * collected, getMopubView returns null and teardown skips destroy.
         */
        private WeakReference<MoPubView> mMediaView;
        private DemandInternalAdListener mDemandInternalAdListener;

        VideoNativeAd(
                Context context,
                String unitId,
                CustomEventNativeListener customEventNativeListener) {
            mContext = context;
            mCustomEventNativeListener = customEventNativeListener;
            this.unitId = unitId;
            mExtras = new HashMap<>();
        }

        void loadAd() {
            MoPubView moPubView = new MoPubView(mContext);
            mMediaView = new WeakReference<>(moPubView);
            moPubView.setAdUnitId(unitId);
            moPubView.setBannerAdListener(this);
            Object nativeToBannerKv = getExtra("native_to_banner_kv");
            // Only String values become keywords, for example "k:v" turns into setKeywords("k:v");
            // values of other types are ignored.
            if (nativeToBannerKv instanceof String) {
                moPubView.setKeywords(String.valueOf(nativeToBannerKv));
            }
            // Runs before moPubView.loadAd(), so any bids the call attaches apply to this request.
            doMonetAction(moPubView);
            Object excludeClass = getExtra("exclude_demand_class");
            updateExcludeClass(moPubView, excludeClass);
            // Relays each demand event to mDemandInternalAdListener when one is set; otherwise the
            // event is dropped.
            moPubView.setDemandInternalAdListener(new DemandInternalAdListener() {
                @Override
                public void onAdLoad(String adUnitId) {
                    if (mDemandInternalAdListener != null) {
                        mDemandInternalAdListener.onAdLoad(adUnitId);
                    }
                }

                @Override
                public void onAdLoaded() {
                    if (mDemandInternalAdListener != null) {
                        mDemandInternalAdListener.onAdLoaded();
                    }
                }

                @Override
                public void onAdFailed(int errCode) {
                    if (mDemandInternalAdListener != null) {
                        mDemandInternalAdListener.onAdFailed(errCode);
                    }
                }
            });
            moPubView.loadAd();
        }

        @Override
        public void prepare(View view) {
        }

        @Override
        public void clear(View view) {
            if (mMediaView != null) {
                MoPubView mopubView = getMopubView();
                if (mopubView != null) {
                    mopubView.destroy();
                }
                mMediaView.clear();
            }
        }

        @Override
        public void destroy() {
            if (mMediaView != null) {
                MoPubView mopubView = getMopubView();
                if (mopubView != null) {
                    mopubView.destroy();
                }
                mMediaView.clear();
            }
        }

        protected MoPubView getMopubView() {
            // Null when loadAd never ran, and also when the banner has been collected or cleared.
            if (mMediaView != null) {
                return mMediaView.get();
            } else {
                return null;
            }
        }

        @Override
        public void onBannerLoaded(MoPubView banner) {
            if (mCustomEventNativeListener != null) {
                mCustomEventNativeListener.onNativeAdLoaded(this);
            }
            notifyAdImpressed();
            setSwipe((boolean) mExtras.get("mode"));
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            // The banner is destroyed before the code is mapped. For example, NO_FILL,
            // NETWORK_NO_FILL and WARMUP all map to NETWORK_NO_FILL, SERVER_ERROR maps to
            // SERVER_ERROR_RESPONSE_CODE, and any unlisted code maps to UNSPECIFIED.
            banner.destroy();
            switch (errorCode) {
                case NO_FILL:
                case NETWORK_NO_FILL:
                case WARMUP:
                    mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                    break;
                case ADAPTER_CONFIGURATION_ERROR:
                    mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
                    break;
                case NETWORK_TIMEOUT:
                    mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
                    break;
                case SERVER_ERROR:
                    mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.SERVER_ERROR_RESPONSE_CODE);
                    break;
                case NETWORK_INVALID_STATE:
                    mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
                    break;
                case NO_CONNECTION:
                    mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
                    break;
                default:
                    mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
            }
        }

        @Override
        public void onBannerExpanded(MoPubView banner) {
        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {
        }

        @Override
        public void onBannerClicked(MoPubView banner) {
            notifyAdClicked();
        }

        /**
         * Adds an extra key/value pair to the ad.
         * <p>
         * If the key is null, this call will be ignored.
         *
         * @param key   The key of the extra.
         * @param value The value of the extra (may be {@code null}).
         */
        public final void addExtra(@NonNull final String key, @Nullable final Object value) {
            if (!Preconditions.NoThrow.checkNotNull(key, "addExtra key is not allowed to be null")) {
                return;
            }

            // A null value is stored as it is, so getExtra cannot tell an absent key from one
            // mapped to null.
            mExtras.put(key, value);
        }

        /**
         * Returns the extra value associated with the specified key or {@code null} if the key
         * is not found.
         * <p>
         * If the key is null, this will return null.
         *
         * @param key The key of the extra value.
         * @return The extra value associated with the specified key or {@code null} if the key
         * not found.
         */
        @Nullable
        public final Object getExtra(@NonNull final String key) {
            if (!Preconditions.NoThrow.checkNotNull(key, "getExtra key is not allowed to be null")) {
                return null;
            }

            return mExtras.get(key);
        }

        private void doMonetAction(MoPubView mopubView) {
            // Calls the static AppMonet addBids(MoPubView) through reflection; any exception is
            // logged and the banner load continues.
            if (!Reflection.classFound(APPMONET_ACTION_CLASS)) {
                MoPubLog.e(("monet not supported."));
                return;
            }
            try {
                final Class<?> appmonetActionClass = Class.forName(APPMONET_ACTION_CLASS);
                new Reflection.MethodBuilder(appmonetActionClass, "addBids")
                        .setStatic(appmonetActionClass)
                        .addParam(MoPubView.class, mopubView)
                        .execute();
            } catch (Exception e) {
                MoPubLog.e("Error loading custom event", e);
            }
        }

        private void updateExcludeClass(MoPubView moPubView, Object excludeClass) {
            // Applied only when the value is a Set; the raw cast leaves its element type
            // unchecked.
            if (excludeClass instanceof Set) {
                moPubView.addExcludeClass((Set) excludeClass);
            }
        }

        private void setDemandInternalAdListener(DemandInternalAdListener listener) {
            mDemandInternalAdListener = listener;
        }
    }
}
