/*
 * Requests a Google Mobile Ads native ad for the MoPub custom-event flow and wraps whatever loads
 * in a BaseNativeAd subclass. loadNativeAd initializes the Mobile Ads SDK on the first load in the
 * process and checks the placement id. It then builds an AdLoader that asks for a unified native
 * ad, and also for a publisher banner view when the server sends size tokens it recognises.
 * Consent, child-directed and test-device settings are forwarded before the request starts.
 * Whichever load callback fires stores its wrapper in mGoogleBaseNativeAd, copies the "mode" and
 * "sync_load_image" extras into it and calls doInit, which tells the listener the ad loaded. A
 * single AdListener maps load errors to MoPub codes and forwards opens and impressions to the
 * stored wrapper, while a static bundle set through GooglePlayServicesMediationSettings feeds the
 * non-personalised-ads extras.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.adsdk.common.AdSdkLog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.OnPublisherAdViewLoadedListener;
import com.google.android.gms.ads.formats.PublisherAdViewOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mopub.common.MediationSettings;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.util.Utils;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleNative extends CustomEventNative {

    /**
     * Server-extra key for a comma-separated list of the size tokens below; the banner-view format
     * is requested only when at least one token matches exactly.
     */
    public static final String PUB_VIEW_SIZE = "pub_view_size";
    public static final String PLACEMENT_ID_KEY = "placement_id";
    public static final String LOCAL_ADCHOICES_PLACEMENT = "adChoicesPlacement";

    /**
     * Each token is compared by exact, case-sensitive equality in calculateAdSize with no
     * trimming, so " fluid" or "FLUID" match nothing.
     */
    private static final String BANNER = "320_50_mb";// AdSize.BANNER : 320x50
    private static final String FULL_BANNER = "468_60_as";// AdSize.FULL_BANNER : 468x60
    private static final String LEADERBOARD = "728_90_as";// AdSize.LEADERBOARD : 728x90
    private static final String LARGE_BANNER = "320_100_as";// AdSize.LARGE_BANNER : 320x100
    private static final String MEDIUM_RECTANGLE = "300_250_as";// AdSize.MEDIUM_RECTANGLE : 300x250
    private static final String WIDE_SKYSCRAPER = "160_600_as";// AdSize.WIDE_SKYSCRAPER : 160x600
    private static final String SMART_BANNER = "smart_banner";// AdSize.SMART_BANNER
    private static final String FLUID = "fluid";// AdSize.FLUID

    /**
     * Server-extra key whose non-empty value is passed to MobileAds.initialize on the first load.
     */
    private static final String KEY_EXTRA_APPLICATION_ID = "appid";
    /**
     * Both keys are read from localExtras and cast to Boolean; when a key is absent the request
     * leaves that tag unset.
     */
    private static final String TAG_FOR_CHILD_DIRECTED_KEY = "tagForChildDirectedTreatment";
    private static final String TAG_FOR_UNDER_AGE_OF_CONSENT_KEY = "tagForUnderAgeOfConsent";

    private static final String ADAPTER_NAME = "GoogleNative";

    /**
     * Holds the wrapper from the most recent successful load callback. The AdListener reads it to
     * forward opens and impressions, and it stays null until some load succeeds.
     */
    private GoogleBaseNativeAd mGoogleBaseNativeAd;

    /**
     * Used only after a request has started, to cache the server extras as initialization
     * parameters.
     */
    @SuppressWarnings("ConstantConditions")
    @NonNull
    private GooglePlayServicesAdapterConfiguration mGooglePlayServicesAdapterConfiguration
            = new GooglePlayServicesAdapterConfiguration();

    GoogleNative() {}

    /**
     * Static, so SDK initialization runs for the first loadNativeAd in the process across all
     * instances; getAndSet flips it atomically, so two concurrent first loads still initialize
     * once.
     */
    private static AtomicBoolean sIsInitialized = new AtomicBoolean(false);

    @Override
    protected void loadNativeAd(@NonNull final Context context,
                                @NonNull final CustomEventNativeListener customEventNativeListener,
                                @NonNull final Map<String, Object> localExtras,
                                @NonNull final Map<String, String> serverExtras) {

        // A non-empty "appid" server extra selects the initialize overload that takes an id; a
        // missing or empty one falls back to the overload that takes only the context.
        if (!sIsInitialized.getAndSet(true)) {
            //Using meta-data from Manifest to initialize the Mobile Ads SDK
            if (serverExtras.containsKey(KEY_EXTRA_APPLICATION_ID) &&
                    !TextUtils.isEmpty(serverExtras.get(KEY_EXTRA_APPLICATION_ID))) {
                MobileAds.initialize(context, serverExtras.get(KEY_EXTRA_APPLICATION_ID));
            } else {
                MobileAds.initialize(context);
            }
        }

        // A missing or empty placement id skips the request entirely and reports
        // NATIVE_ADAPTER_CONFIGURATION_ERROR to the listener.
        if (extrasAreValid(serverExtras)) {
            final String adUnitId = serverExtras.get(PLACEMENT_ID_KEY);
            final String pubViewSize = serverExtras.get(PUB_VIEW_SIZE);
            // Stays null unless at least one token parses. For example, "320_50_mb,foo" yields
            // [BANNER], while "foo" or an empty value leaves it null, so only the native format is
            // requested.
            AdSize[] sizes = null;
            if (!TextUtils.isEmpty(pubViewSize)) {
                AdSize[] targetSizes = parseSizes(pubViewSize);
                if (targetSizes != null && targetSizes.length > 0) {
                    sizes = targetSizes;
                }
            }
            // Logging only; in debug builds it parses the size string a second time to print the
            // result.
            printSizeLog(pubViewSize);

            // Admob ChoiceView
            Integer adChoicesPlacement = (Integer) localExtras.get(LOCAL_ADCHOICES_PLACEMENT);
            // Video starts muted and landscape images are preferred. The ad choices corner changes
            // only when localExtras holds a value under adChoicesPlacement, and the cast above
            // throws ClassCastException if that value is not an Integer.
            NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder()
                    .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                    .setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE);
            if (adChoicesPlacement != null) {
                adOptionsBuilder.setAdChoicesPlacement(adChoicesPlacement);
            }
            // The unified native listener is always registered, so a native ad can load whether or
            // not banner sizes were given.
            AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(context, adUnitId)
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_SUCCESS, ADAPTER_NAME);
                            // Replaces any wrapper from an earlier callback, so the AdListener
                            // always acts on the latest ad.
                            mGoogleBaseNativeAd = new GoogleUnifiedNativeAd(context, unifiedNativeAd, customEventNativeListener);
                            // Both extras must be stored before doInit, because
                            // GoogleUnifiedNativeAd.doInit reads "sync_load_image" and "mode" back
                            // from the extras map.
                            mGoogleBaseNativeAd.addExtra("mode", Utils.getSwapConfig(serverExtras));
                            mGoogleBaseNativeAd.addExtra("sync_load_image", Utils.getSyncLoadImageConfig(localExtras));
                            mGoogleBaseNativeAd.doInit();
                        }
                    });
            // The banner-view format is added only when sizes parsed; its app event listener just
            // logs the event name and data.
            if (sizes != null) {
                adLoaderBuilder.withPublisherAdViewOptions(new PublisherAdViewOptions.Builder()
                        .setAppEventListener(new AppEventListener() {
                            @Override
                            public void onAppEvent(String s, String s1) {
                                MoPubLog.d("GoogleNative onAppEvent -> name: " + s + " data: " +
                                        s1);
                            }
                        }).build());
                adLoaderBuilder.forPublisherAdView(new OnPublisherAdViewLoadedListener() {
                            @Override
                            public void onPublisherAdViewLoaded(PublisherAdView publisherAdView) {
                                MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_SUCCESS, ADAPTER_NAME);
                                // The banner wrapper reports success directly from doInit, with no
                                // image precaching.
                                mGoogleBaseNativeAd = new GooglePubViewAd(context, publisherAdView,
                                        customEventNativeListener);
                                mGoogleBaseNativeAd.addExtra("mode", Utils.getSwapConfig(serverExtras));
                                mGoogleBaseNativeAd.addExtra("sync_load_image", Utils.getSyncLoadImageConfig(localExtras));
                                mGoogleBaseNativeAd.doInit();
                            }
                        },
                        sizes);
            }
            // One listener serves both formats, so errors, opens and impressions are handled the
            // same way whichever format loaded.
            adLoaderBuilder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Translates Google error codes into MoPub codes: for example
                    // ERROR_CODE_NO_FILL becomes NETWORK_NO_FILL and ERROR_CODE_NETWORK_ERROR
                    // becomes CONNECTION_ERROR, while any unlisted code falls to UNSPECIFIED.
                    switch (errorCode) {
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
                            break;

                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_REQUEST);
                            break;

                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            customEventNativeListener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
                            break;

                        case AdRequest.ERROR_CODE_NO_FILL:
                            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                            break;
                        default:
                            customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                            break;
                    }

                }

                @Override
                public void onAdOpened() {
                    // An ad opening is what gets reported to MoPub as a click; the null check
                    // skips the report when no wrapper has been stored.
                    if (mGoogleBaseNativeAd != null) {
                        mGoogleBaseNativeAd.notifyAdClicked();
                    }
                }

                @Override
                public void onAdImpression() {
                    // Logs the impression and forwards it to the stored wrapper through
                    // notifyAdImpressed.
                    MoPubLog.log(MoPubLog.AdapterLogEvent.SHOW_SUCCESS, ADAPTER_NAME);
                    super.onAdImpression();
                    if (mGoogleBaseNativeAd != null) {
                        mGoogleBaseNativeAd.notifyAdImpressed();
                    }
                }

                @Override
                public void onAdClicked() {
                    // Here clicks are only logged; the click notification goes to MoPub from
                    // onAdOpened.
                    MoPubLog.log(MoPubLog.AdapterLogEvent.CLICKED, ADAPTER_NAME);
                    super.onAdClicked();
                }
            }).withNativeAdOptions(adOptionsBuilder.build());
            AdLoader adLoader = adLoaderBuilder.build();

            final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            // Adds the non-personalised-ads bundle only when one was set and is non-empty.
            forwardNpaIfSet(adRequestBuilder);// setup GDPR
            // setup COPPA
            Boolean isForChildDirectedTreatment = (Boolean) localExtras.get(TAG_FOR_CHILD_DIRECTED_KEY);
            // A Boolean under the child-directed key is passed through as is; a non-Boolean value
            // would throw at the cast above.
            if (isForChildDirectedTreatment != null) {
                adRequestBuilder.tagForChildDirectedTreatment(isForChildDirectedTreatment);
            }
            // setup under age of consent
            Boolean isForUnderAge = (Boolean) localExtras.get(TAG_FOR_UNDER_AGE_OF_CONSENT_KEY);
            // Covers three cases: null leaves the under-age tag unset, and true or false map to
            // the matching AdRequest constant.
            if (isForUnderAge != null) {
                if (isForUnderAge) {
                    adRequestBuilder.setTagForUnderAgeOfConsent(AdRequest.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE);
                } else {
                    adRequestBuilder.setTagForUnderAgeOfConsent(AdRequest.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE);
                }
            }
            //setup test devices
            Object obj = localExtras.get("google_test_id");
            // Only a non-empty String under google_test_id is registered as a test device; values
            // of other types are ignored.
            if (obj instanceof String && !TextUtils.isEmpty(String.valueOf(obj))) {
                adRequestBuilder.addTestDevice(String.valueOf(obj));
            }

            // Loading is asynchronous, and results arrive later through the listeners registered
            // above.
            adLoader.loadAd(adRequestBuilder.build());

            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED, ADAPTER_NAME);
            mGooglePlayServicesAdapterConfiguration.setCachedInitializationParameters(context, serverExtras);
        } else {
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME, NativeErrorCode
                    .NETWORK_NO_FILL.getIntCode(), NativeErrorCode.NETWORK_NO_FILL);
            customEventNativeListener.onNativeAdFailed(NativeErrorCode
                    .NATIVE_ADAPTER_CONFIGURATION_ERROR);
        }

    }

    /**
     * npaBundle is static, so a bundle passed to the constructor or setter applies to every later
     * request from any GoogleNative instance, and the last write wins. The no-argument constructor
     * leaves any earlier bundle in place.
     */
    public static final class GooglePlayServicesMediationSettings implements MediationSettings {
        private static Bundle npaBundle = null;
        public GooglePlayServicesMediationSettings() {
        }
        public GooglePlayServicesMediationSettings(Bundle bundle) {
            npaBundle = bundle;
        }
        public final void setNpaBundle(Bundle bundle) {
            npaBundle = bundle;
        }
        private static Bundle getNpaBundle() {
            return npaBundle;
        }
    }

    /**
     * Forwards the shared bundle keyed to AdMobAdapter only when it is non-null and holds at least
     * one entry.
     */
    private void forwardNpaIfSet(@NonNull AdRequest.Builder builder) {
        if (GooglePlayServicesMediationSettings
                .getNpaBundle() != null && !GooglePlayServicesMediationSettings
                .getNpaBundle()
                .isEmpty()) {
            builder.addNetworkExtrasBundle(AdMobAdapter.class, GooglePlayServicesMediationSettings
                    .getNpaBundle());
        }
    }


    /**
     * Runs only when AdSdkLog is in debug mode. An empty size logs a fixed message; otherwise the
     * raw string, its label and any parsed sizes are joined into one verbose line.
     */
    private void printSizeLog(String size) {
        if (AdSdkLog.isDebug()) {
            if (TextUtils.isEmpty(size)) {
                AdSdkLog.v(" GoogleNative get size is empty.");
                return;
            }
            StringBuilder sb = new StringBuilder(size);
            sb.append(" GoogleNative get size ").append(size);
            AdSize[] sizes = parseSizes(size);
            if (sizes != null && sizes.length > 0) {
                sb.append(" target ad Size is ");
                for (AdSize adSize : sizes) {
                    sb.append(" : ").append(adSize);
                }
                sb.append(".");
            }
            AdSdkLog.v(sb.toString());
        }
    }


    /**
     * Valid means the placement id is present and non-empty; whitespace-only ids pass.
     */
    private boolean extrasAreValid(Map<String, String> serverExtras) {
        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        return placementId != null && placementId.length() > 0;
    }

    /**
     * Splits on commas, skips empty pieces, drops unknown tokens and duplicates (as judged by
     * AdSize.equals) and keeps first-seen order. It never returns null: with nothing matched it
     * returns an empty array. For example, "300_250_as,,300_250_as,fluid" gives [MEDIUM_RECTANGLE,
     * FLUID].
     */
    private AdSize[] parseSizes(@NonNull String seed) {
        String[] sizeArray = seed.split(",");
        ArrayList<AdSize> adSizeArrayList = new ArrayList<>();
        for (String size : sizeArray) {
            if (!TextUtils.isEmpty(size)) {
                AdSize adSize = calculateAdSize(size);
                if (adSize != null && !adSizeArrayList.contains(adSize)) {
                    adSizeArrayList.add(adSize);
                }
            }
        }
        AdSize[] resultArray = new AdSize[adSizeArrayList.size()];
        adSizeArrayList.toArray(resultArray);
        return resultArray;
    }

    /**
     * @param size
     * @return null or adSize
     */
    private AdSize calculateAdSize(@NonNull String size) {
        // Returns the AdSize constant named beside the matching token; anything else gives null,
        // which parseSizes then discards.
        if (BANNER.equals(size)) {
            return AdSize.BANNER;
        } else if (FULL_BANNER.equals(size)) {
            return AdSize.FULL_BANNER;
        } else if (LARGE_BANNER.equals(size)) {
            return AdSize.LARGE_BANNER;
        } else if (LEADERBOARD.equals(size)) {
            return AdSize.LEADERBOARD;
        } else if (MEDIUM_RECTANGLE.equals(size)) {
            return AdSize.MEDIUM_RECTANGLE;
        } else if (WIDE_SKYSCRAPER.equals(size)) {
            return AdSize.WIDE_SKYSCRAPER;
        } else if (SMART_BANNER.equals(size)) {
            return AdSize.SMART_BANNER;
        } else if (FLUID.equals(size)) {
            return AdSize.FLUID;
        } else {
            return null;
        }
    }

    /**
     * Common base for both wrappers. It holds the context weakly, keeps the listener for load
     * results and stores a private extras map. Each subclass implements doInit to report the load
     * to the listener.
     */
    private abstract static class GoogleBaseNativeAd extends BaseNativeAd implements
            ClickInterface, ImpressionInterface {
        /**
         * Held weakly so a wrapper does not keep the Context alive; get() can return null once the
         * context is collected or after destroy clears it.
         */
        protected final WeakReference<Context> mContext;
        protected final CustomEventNativeListener mCustomEventNativeListener;
        @NonNull
        private final Map<String, Object> mExtras;

        GoogleBaseNativeAd(Context context, CustomEventNativeListener listener) {
            mContext = new WeakReference<>(context);
            mCustomEventNativeListener = listener;
            mExtras = new HashMap<>();
        }

        /**
         * A null key is logged by Preconditions.NoThrow and ignored rather than thrown; null
         * values are stored.
         */
        public final void addExtra(@NonNull final String key, @Nullable final Object value) {
            if (!Preconditions.NoThrow.checkNotNull(key, "addExtra key is not allowed to be null")) {
                return;
            }
            mExtras.put(key, value);
        }

        @Override
        public Integer getImpressionMinVisiblePx() {
            return 1;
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
            // Returns a copy, so changes made by callers do not reach the wrapper's own map.
            return new HashMap<>(mExtras);
        }

        protected abstract void doInit();
    }

    /**
     * Wraps a loaded PublisherAdView. It requires at least 10 percent of the view to be visible
     * for 500 ms before an impression is recorded manually, and it reports success the moment
     * doInit runs.
     */
    static class GooglePubViewAd extends GoogleBaseNativeAd {
        private static final int IMPRESSION_MIN_PERCENTAGE_VIEWED = 10;

        final PublisherAdView mPublisherAdView;
        private int mImpressionMinTimeViewed = 500; // Default to 500ms.
        private boolean mImpressionRecorded;

        GooglePubViewAd(Context context, PublisherAdView publisherAdView,
                        CustomEventNativeListener listener) {
            super(context, listener);
            mPublisherAdView = publisherAdView;
        }

        @Override
        public void prepare(@NonNull final View view) {

        }

        @Override
        public void clear(@NonNull final View view) {
            // Looks up a child by the fixed view id and destroys it only when that child is a
            // PublisherAdView; other view types are left alone.
            View mainView = view.findViewById(2017112418);
            if (mainView instanceof PublisherAdView) {
                ((PublisherAdView) mainView).destroy();
            }
        }

        @Override
        public void destroy() {
            // Clears the context reference and destroys the held banner view if one is present.
            mContext.clear();
            if (mPublisherAdView != null) {
                mPublisherAdView.destroy();
            }
        }

        @Override
        public void recordImpression(@NonNull final View view) {
            // Records the impression manually through the publisher view when MoPub's impression
            // tracking decides the ad was seen.
            mPublisherAdView.recordManualImpression();
        }

        @Override
        public int getImpressionMinPercentageViewed() {
            return IMPRESSION_MIN_PERCENTAGE_VIEWED;
        }

        @Override
        public int getImpressionMinTimeViewed() {
            return mImpressionMinTimeViewed;
        }

        @Override
        public boolean isImpressionRecorded() {
            return mImpressionRecorded;
        }

        @Override
        public void setImpressionRecorded() {
            // A one-way flag, since no shown code resets it to false.
            mImpressionRecorded = true;
        }

        @Override
        public void handleClick(@NonNull View view) {
        }

        @Override
        protected void doInit() {
            // Reports success immediately; there are no images to precache for a banner view.
            mCustomEventNativeListener.onNativeAdLoaded(GooglePubViewAd.this);
        }

        PublisherAdView getPublisherAdView() {
            return mPublisherAdView;
        }
    }

    /**
     * Wraps a UnifiedNativeAd. The constructor copies its text, rating, image URLs and extras into
     * fields through parseData. It requires 50 percent of the ad to be visible for one second by
     * default, and doInit can delay success until the images are cached.
     */
    static class GoogleUnifiedNativeAd extends GoogleBaseNativeAd {

        private static final String APP_PRICE = "price";
        private static final String SOCIAL_CONTEXT_FOR_AD = "social_context";

        /**
         * Inclusive bounds enforced by setStarRating.
         */
        static final double MIN_STAR_RATING = 0.0;
        static final double MAX_STAR_RATING = 5.0;
        private static final int IMPRESSION_MIN_PERCENTAGE_VIEWED = 50;
        private final UnifiedNativeAd mNativeAd;

        @Nullable
        private String mMainImageUrl;
        @Nullable
        private String mIconImageUrl;
        @Nullable
        private String mClickDestinationUrl;
        @Nullable
        private String mCallToAction;

        @Nullable
        private String mTitle;
        @Nullable
        private String mText;
        @Nullable
        private Double mStarRating;
        @Nullable
        private String mPrivacyInformationIconClickThroughUrl;
        @Nullable
        private String mPrivacyInformationIconImageUrl;
        private int mImpressionMinTimeViewed = 1000; // Default to one second
        private boolean mImpressionRecorded;
        private boolean hasVideo;

        private GoogleUnifiedNativeAd(Context context, UnifiedNativeAd nativeAd,
                                   CustomEventNativeListener listener) {
            super(context, listener);
            mNativeAd = nativeAd;
            // Read here and again at the end of parseData, so both reads take the value from the
            // same video controller.
            hasVideo = nativeAd.getVideoController().hasVideoContent();
            parseData();
        }

        @Nullable
        public final String getTitle() {
            return mTitle;
        }

        @Nullable
        public final String getText() {
            return mText;
        }

        @Nullable
        public final String getMainImageUrl() {
            return mMainImageUrl;
        }

        @Nullable
        public final String getIconImageUrl() {
            return mIconImageUrl;
        }

        @Nullable
        public final String getCallToAction() {
            return mCallToAction;
        }

        @Nullable
        public final Double getStarRating() {
            return mStarRating;
        }

        @Nullable
        public final String getPrivacyInformationIconClickThroughUrl() {
            return mPrivacyInformationIconClickThroughUrl;
        }

        @Nullable
        public String getPrivacyInformationIconImageUrl() {
            return mPrivacyInformationIconImageUrl;
        }


        @Nullable
        public final String getClickDestinationUrl() {
            return mClickDestinationUrl;
        }

        public final void setMainImageUrl(@Nullable final String mainImageUrl) {
            mMainImageUrl = mainImageUrl;
        }

        public final void setIconImageUrl(@Nullable final String iconImageUrl) {
            mIconImageUrl = iconImageUrl;
        }

        public final void setClickDestinationUrl(@Nullable final String clickDestinationUrl) {
            mClickDestinationUrl = clickDestinationUrl;
        }

        public final void setCallToAction(@Nullable final String callToAction) {
            mCallToAction = callToAction;
        }

        public final void setTitle(@Nullable final String title) {
            mTitle = title;
        }

        public final void setText(@Nullable final String text) {
            mText = text;
        }

        /**
         * Null clears the rating. A value outside 0.0 to 5.0, such as 5.5, or NaN (for which both
         * comparisons are false) is logged and ignored, keeping the previous rating.
         */
        public final void setStarRating(@Nullable final Double starRating) {
            if (starRating == null) {
                this.mStarRating = null;
            } else if (!(starRating >= MIN_STAR_RATING && starRating <= MAX_STAR_RATING)) {
                MoPubLog.d("Ignoring attempt to set invalid star rating (" + starRating + "). " +
                        "Must be between " + MIN_STAR_RATING + " and " + MAX_STAR_RATING + ".");
            } else {
                this.mStarRating = starRating;
            }
        }


        public final void setPrivacyInformationIconClickThroughUrl(@Nullable
                                                                           String privacyInformationIconClickThroughUrl) {
            mPrivacyInformationIconClickThroughUrl = privacyInformationIconClickThroughUrl;
        }

        public final void setPrivacyInformationIconImageUrl(@Nullable String
                                                                    privacyInformationIconImageUrl) {
            mPrivacyInformationIconImageUrl = privacyInformationIconImageUrl;
        }

        @Override
        public final int getImpressionMinPercentageViewed() {
            return IMPRESSION_MIN_PERCENTAGE_VIEWED;
        }

        @Override
        public final int getImpressionMinTimeViewed() {
            return mImpressionMinTimeViewed;
        }

        @Override
        public final boolean isImpressionRecorded() {
            return mImpressionRecorded;
        }

        @Override
        public final void setImpressionRecorded() {
            mImpressionRecorded = true;
        }

        /**
         * Negative values are ignored, so the time keeps its previous value (one second by
         * default).
         */
        public final void setImpressionMinTimeViewed(final int impressionMinTimeViewed) {
            if (impressionMinTimeViewed >= 0) {
                mImpressionMinTimeViewed = impressionMinTimeViewed;
            }
        }

        @Override
        public void handleClick(@NonNull View view) {
            //Do nothing. AdMob handles click internally
        }

        boolean isHasVideo() {
            return hasVideo;
        }

        @Override
        public void prepare(@NonNull final View view) {
            // Binds the native ad to a UnifiedNativeAdView found under the fixed view id; if that
            // id holds any other view type, nothing is bound.
            View mainView = view.findViewById(2017112418);
            if (mainView instanceof UnifiedNativeAdView) {
                ((UnifiedNativeAdView) mainView).setNativeAd(mNativeAd);
            }
        }

        @Override
        public void clear(@NonNull final View view) {
            // Destroys only a UnifiedNativeAdView found under the same fixed id that prepare used.
            View mainView = view.findViewById(2017112418);
            if (mainView instanceof UnifiedNativeAdView) {
                ((UnifiedNativeAdView) mainView).destroy();
            }
        }

        @Override
        public void destroy() {
            // Destroys the Google ad first and then drops the context reference.
            if (mNativeAd != null) {
                mNativeAd.destroy();
            }
            mContext.clear();
        }

        @Override
        public void recordImpression(@NonNull final View view) {
            // Passes an empty Bundle, so the impression carries no extra parameters.
            mNativeAd.recordImpression(new Bundle());
        }

        /**
         * Runs from the constructor, before the load callback adds "mode" and "sync_load_image",
         * so those later addExtra calls overwrite any Google extras with the same keys. Fields
         * whose Google value is null keep their defaults.
         */
        private void parseData() {
            if (mNativeAd.getCallToAction() != null) {
                setCallToAction(mNativeAd.getCallToAction());
            }
            if (mNativeAd.getBody() != null) {
                setText(mNativeAd.getBody());
            }
            if (mNativeAd.getHeadline() != null) {
                setTitle(mNativeAd.getHeadline());
            }
            if (mNativeAd.getStarRating() != null) {
                setStarRating(mNativeAd.getStarRating());
            }
            if (mNativeAd.getExtras() != null) {
                Bundle originalExtras = mNativeAd.getExtras();
                Set<String> keySet = originalExtras.keySet();
                for (String key : keySet) {
                    addExtra(key, originalExtras.get(key));
                }
            }

            if (mNativeAd.getStore() != null) {
                // The store name goes under "social_context" and the price under "price", and they
                // overwrite any copied Google extras with those keys.
                addExtra(SOCIAL_CONTEXT_FOR_AD, mNativeAd.getStore());
            }
            if (mNativeAd.getPrice() != null) {
                addExtra(APP_PRICE, mNativeAd.getPrice());
            }
            List<com.google.android.gms.ads.formats.NativeAd.Image> nativeAdImageList = mNativeAd.getImages();
            // Only the first image's URI becomes the main image URL; an empty list leaves the main
            // image URL null.
            String imageUrl = nativeAdImageList.size() > 0 ? nativeAdImageList.get(0).getUri()
                    .toString() : null;

            setMainImageUrl(imageUrl);
            com.google.android.gms.ads.formats.NativeAd.Image iconImage = mNativeAd.getIcon();
            setIconImageUrl(iconImage != null ? iconImage.getUri().toString() : null);

            // Reads hasVideo a second time, overwriting the value the constructor stored.
            hasVideo = mNativeAd.getVideoController().hasVideoContent();

        }

        @Override
        public void doInit() {
            // Collects the main, icon and privacy-icon URLs in that order, skipping nulls, as the
            // list to precache.
            final List<String> imageUrls = new ArrayList<>();
            if (getMainImageUrl() != null) {
                imageUrls.add(getMainImageUrl());
            }

            if (getIconImageUrl() != null) {
                imageUrls.add(getIconImageUrl());
            }

            final String privacyInformationIconImageUrl = getPrivacyInformationIconImageUrl();
            if (privacyInformationIconImageUrl != null) {
                imageUrls.add(privacyInformationIconImageUrl);
            }

            // When Utils.getSyncLoadImageConfig returns true for the stored extras, success waits
            // until NativeImageHelper caches every collected URL, and a caching failure reports
            // onNativeAdFailed instead. Otherwise success is reported at once. In both paths
            // setSwipe runs after onNativeAdLoaded, and the cast of the "mode" extra throws if it
            // holds a non-Boolean.
            if (Utils.getSyncLoadImageConfig(getExtras())) {
                // mContext.get() may return null here if the context has already been collected.
                NativeImageHelper.preCacheImages(mContext.get(), imageUrls, new NativeImageHelper.ImageListener() {
                    @Override
                    public void onImagesCached() {
                        mCustomEventNativeListener.onNativeAdLoaded(GoogleUnifiedNativeAd.this);
                        setSwipe((Boolean) getExtra("mode"));
                    }

                    @Override
                    public void onImagesFailedToCache(NativeErrorCode errorCode) {
                        mCustomEventNativeListener.onNativeAdFailed(errorCode);
                    }
                });
            } else {
                mCustomEventNativeListener.onNativeAdLoaded(this);
                setSwipe((Boolean) getExtra("mode"));
            }

        }
    }
}
