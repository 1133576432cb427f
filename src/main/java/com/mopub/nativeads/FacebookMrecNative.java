/*
 * Loads a Facebook AdView banner, sized from server extras, and hands it to the native pipeline as
 * a FanMrecNativeAd. loadNativeAd initializes Audience Network once across all instances and
 * checks for a placement id. It then picks the first recognised size from pub_view_size and loads
 * either from the bid markup in adm or by placement id. The AdView's listener maps Facebook errors
 * to native error codes, builds the FanMrecNativeAd on load (its constructor reports success to
 * the listener), and forwards clicks and impressions to it. FacebookMrecRenderer later places the
 * wrapped AdView into the ad's view.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.FacebookAdapterConfiguration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_FAILED;
import static com.mopub.mobileads.MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
import static com.mopub.nativeads.NativeErrorCode.CONNECTION_ERROR;

public class FacebookMrecNative extends CustomEventNative {
    private static final String ADAPTER_NAME = "FacebookMrecNative";
    /**
     * Server extra holding a comma-separated list of size codes; only the three codes below are
     * recognised.
     */
    public static final String PUB_VIEW_SIZE = "pub_view_size";
    private static final String BANNER = "320_50_mb";

    private static final String LEADERBOARD = "728_90_as";

    private static final String MEDIUM_RECTANGLE = "300_250_as";
    /**
     * Shared by all instances, so the SDK initialization in loadNativeAd runs at most once.
     */
    private static AtomicBoolean sIsInitialized = new AtomicBoolean(false);

    private static final String KEY_EXTRA_APPLICATION_ID = "appid";
    /**
     * Key to obtain the placement ID from the server extras Map
     */
    public static final String PLACEMENT_ID_KEY = "placement_id";

    /**
     * Set on every load; the AdView callbacks report through whichever listener the latest load
     * stored.
     */
    private CustomEventNativeListener mBannerListener;
    private AdView mFacebookBanner;
    /**
     * Stays null until onAdLoaded, so clicks or impressions reported before that point are
     * dropped.
     */
    private FanMrecNativeAd mFanMrecNativeAd;
    @NonNull
    private FacebookAdapterConfiguration mFacebookAdapterConfiguration;

    FacebookMrecNative() {
        mFacebookAdapterConfiguration = new FacebookAdapterConfiguration();
    }


    @Override
    protected void loadNativeAd(@NonNull final Context context, @NonNull final CustomEventNativeListener customEventNativeListener, @NonNull final Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) {
        // getAndSet returns the old value, so only the first call across all instances sees false
        // and initializes the SDK.
        if (!sIsInitialized.getAndSet(true)) {
            AudienceNetworkAds.initialize((context));
        }

        mBannerListener = customEventNativeListener;

        // A missing or empty placement id fails the load at once, before any AdView is made, and
        // the listener receives CONNECTION_ERROR.
        if (!serverExtrasAreValid(serverExtras)) {
            MoPubLog.log(LOAD_FAILED, ADAPTER_NAME, ADAPTER_CONFIGURATION_ERROR.getIntCode(), ADAPTER_CONFIGURATION_ERROR);
            if (mBannerListener != null) {
                mBannerListener.onNativeAdFailed(CONNECTION_ERROR);
            }
            return;
        }

        String id = serverExtras.get(PLACEMENT_ID_KEY);

        // The parameters are cached only after validation, so an invalid set of extras is not
        // stored by this method.
        mFacebookAdapterConfiguration.setCachedInitializationParameters(context, serverExtras);

        AdSize adSize = null;
        String adSizeString = serverExtras.get(PUB_VIEW_SIZE);
        // Only the first recognised size is used. Example: "728_90_as,300_250_as" yields
        // BANNER_HEIGHT_90 and RECTANGLE_HEIGHT_250, and BANNER_HEIGHT_90 is picked.
        if (!TextUtils.isEmpty(adSizeString)) {
            AdSize[] adSizes = parseSizes(adSizeString);
            if (adSizes.length > 0) {
                adSize = adSizes[0];
            }
        }

        // Reached when pub_view_size is absent, empty or lists no recognised code; the load fails
        // the same way as for a missing placement id.
        if (adSize == null) {
            MoPubLog.log(LOAD_FAILED, ADAPTER_NAME, ADAPTER_CONFIGURATION_ERROR.getIntCode(), ADAPTER_CONFIGURATION_ERROR);
            if (mBannerListener != null) {
                mBannerListener.onNativeAdFailed(CONNECTION_ERROR);
            }
            return;
        }

        // The placement id and the chosen size are fixed when the AdView is constructed.
        mFacebookBanner = new AdView(context, id, adSize);
        mFacebookBanner.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // NO_FILL and INTERNAL_ERROR get specific codes; a null error or any other code
                // falls through to UNSPECIFIED.
                if (adError != null) {
                    if (adError.getErrorCode() == AdError.NO_FILL.getErrorCode()) {
                        mBannerListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                        return;
                    }
                    if (adError.getErrorCode() == AdError.INTERNAL_ERROR.getErrorCode()) {
                        mBannerListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
                        return;
                    }
                }

                mBannerListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The constructor itself calls onNativeAdLoaded, so creating the wrapper is what
                // reports success.
                mFanMrecNativeAd = new FanMrecNativeAd(context, mFacebookBanner, mBannerListener);
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (mFanMrecNativeAd != null) {
                    mFanMrecNativeAd.notifyAdClicked();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (mFanMrecNativeAd != null) {
                    mFanMrecNativeAd.notifyAdImpressed();
                }
            }
        });

        String adMarkup = serverExtras.get("adm");

        // A non-empty adm is loaded as bid markup; otherwise the AdView loads by its placement id.
        if (!TextUtils.isEmpty(adMarkup)) {
            mFacebookBanner.loadAdFromBid(adMarkup);
            MoPubLog.log(id, LOAD_ATTEMPTED, ADAPTER_NAME);
        } else {
            mFacebookBanner.loadAd();
            MoPubLog.log(id, LOAD_ATTEMPTED, ADAPTER_NAME);
        }
    }

    /**
     * Splits on commas, skips empty and unrecognised entries, and keeps only the first occurrence
     * of each size. Example: "300_250_as,,320_50_mb,300_250_as,x" gives [RECTANGLE_HEIGHT_250,
     * BANNER_HEIGHT_50]; an input with no recognised code gives an empty array.
     */
    private AdSize[] parseSizes(@NonNull String adSizeString) {
        String[] sizes = adSizeString.split(",");
        List<AdSize> adSizes = new ArrayList<>();

        for (String size : sizes) {
            if (!TextUtils.isEmpty(size)) {
                AdSize adSize = calculateAdSize(size);
                if (adSize != null && !adSizes.contains(adSize)) {
                    adSizes.add(adSize);
                }
            }
        }

        // Convert to array
        AdSize[] sizeArray = new AdSize[adSizes.size()];
        adSizes.toArray(sizeArray);
        return sizeArray;
    }

    /**
     * Maps an exact code to a Facebook AdSize; the match is case-sensitive, and anything else,
     * including a code with spaces, gives null.
     */
    private AdSize calculateAdSize(@NonNull String adSize) {
        switch (adSize) {
            case BANNER:
                return AdSize.BANNER_HEIGHT_50;
            case LEADERBOARD:
                return AdSize.BANNER_HEIGHT_90;
            case MEDIUM_RECTANGLE:
                return AdSize.RECTANGLE_HEIGHT_250;
            default:
                return null;
        }
    }

    /**
     * Only presence and non-empty length are checked, not the format.
     */
    private boolean serverExtrasAreValid(final Map<String, String> serverExtras) {
        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        return placementId != null && placementId.length() > 0;
    }

    /**
     * Native ad wrapper around a loaded AdView that adds an extras map and impression settings;
     * clicks and impressions reach it through notifyAdClicked and notifyAdImpressed, called from
     * the AdView listener.
     */
    static class FanMrecNativeAd extends BaseNativeAd implements ClickInterface, ImpressionInterface {
        private static final int IMPRESSION_MIN_PERCENTAGE_VIEWED = 10;
        @NonNull
        private final Map<String, Object> mExtras;
        private int mImpressionMinTimeViewed;

        private boolean mImpressionRecorded;
        /**
         * A weak reference, so holding the ad does not keep the context alive; destroy clears it.
         */
        protected final WeakReference<Context> mContext;
        protected final CustomEventNativeListener mCustomEventNativeListener;
        protected final AdView mFacebookBanner;

        FanMrecNativeAd(Context context, AdView facebookBanner, CustomEventNativeListener myListener) {
            mContext = new WeakReference<>(context);
            mCustomEventNativeListener = myListener;
            mFacebookBanner = facebookBanner;
            mExtras = new HashMap<>();
            // Called last, so the listener gets a fully set-up object; the AdView has already
            // finished loading when this runs.
            myListener.onNativeAdLoaded(this);
        }

        /**
         * A null key makes the NoThrow check return false, and the call then does nothing; null
         * values are stored.
         */
        public final void addExtra(@NonNull final String key, @Nullable final Object value) {
            if (!Preconditions.NoThrow.checkNotNull(key, "addExtra key is not allowed to be null")) {
                return;
            }

            mExtras.put(key, value);
        }

        @Nullable
        public final Object getExtra(@NonNull final String key) {
            if (!Preconditions.NoThrow.checkNotNull(key, "getExtra key is not allowed to be null")) {
                return null;
            }

            return mExtras.get(key);
        }

        @NonNull
        public final Map<String, Object> getExtras() {
            // Returns a copy, so callers cannot change the ad's extras through it.
            return new HashMap<String, Object>(mExtras);
        }

        @Override
        public void clear(@NonNull final View view) {
            // Looks up the AdView by the id FacebookMrecRenderer gives it and destroys it; a view
            // that does not contain it is left alone.
            View realAdView = view.findViewById(FacebookMrecRenderer.ID_FAN_NATIVE_VIEW);

            if (realAdView instanceof AdView) {
                ((AdView) realAdView).destroy();
            }
        }

        @Override
        public void destroy() {
            // Drops the context reference and destroys the held AdView, whether or not clear ran
            // before.
            mContext.clear();

            if (mFacebookBanner != null) {
                mFacebookBanner.destroy();
            }
        }

        @Nullable
        @Override
        public Integer getImpressionMinVisiblePx() {
            return 1;
        }

        @Override
        public int getImpressionMinPercentageViewed() {
            return IMPRESSION_MIN_PERCENTAGE_VIEWED;
        }

        @Override
        public int getImpressionMinTimeViewed() {
            // No code in this class assigns mImpressionMinTimeViewed, so this returns Java's
            // default of 0.
            return mImpressionMinTimeViewed;
        }

        @Override
        public boolean isImpressionRecorded() {
            return mImpressionRecorded;
        }

        @Override
        public void recordImpression(@NonNull View view) {
        }

        @Override
        public void setImpressionRecorded() {
            mImpressionRecorded = true;
        }

        @Override
        public void prepare(@NonNull View view) {
        }

        @Override
        public void handleClick(View view) {
        }

        /**
         * Read by FacebookMrecRenderer to move this AdView into the ad view.
         */
        AdView getFacebookView() {
            return this.mFacebookBanner;
        }
    }
}
