/*
 * Loads a banner-style ad from the Google Mobile Ads SDK through a PublisherAdView and hands it to
 * the MoPub native pipeline as a native ad. loadNativeAd does the work in order. It initializes
 * the SDK once per process, checks the placement id, and turns the comma-separated size list into
 * AdSize values. It then builds and loads the view, with an AdListener that turns Google results
 * into CustomEventNativeListener callbacks. On success the view is wrapped in GoogleMrecNativeAd,
 * whose constructor reports the load. Renderers later take the view from that wrapper through
 * getPublisherAdView.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleMrecNative extends CustomEventNative {
    private static final String ADAPTER_NAME = GoogleMrecNative.class.getSimpleName();
    /**
     * Server-extras key whose value, when non-empty, is passed to MobileAds.initialize as the
     * application id.
     */
    private static final String KEY_EXTRA_APPLICATION_ID = "appid";

    /**
     * Accepted names in the pub_view_size list. calculateAdSize maps each one to the AdSize
     * constant of the same role, and any other string is dropped.
     */
    private static final String BANNER = "320_50_mb";
    private static final String FLUID = "fluid";
    private static final String FULL_BANNER = "468_60_as";
    private static final String LARGE_BANNER = "320_100_as";
    private static final String LEADERBOARD = "728_90_as";
    private static final String MEDIUM_RECTANGLE = "300_250_as";
    private static final String SMART_BANNER = "smart_banner";
    private static final String WIDE_SKYSCRAPER = "160_600_as";

    /**
     * Static, so SDK initialization happens at most once across all instances in the class loader.
     * getAndSet makes the check and the mark a single atomic step, so two concurrent loads cannot
     * both initialize.
     */
    private static AtomicBoolean sIsInitialized = new AtomicBoolean(false);

    /**
     * Kept in a field so the anonymous AdListener can report results later. Each load that passes
     * validation overwrites it.
     */
    private CustomEventNativeListener mCustomEventNativeListener;
    /**
     * Stays null until onAdLoaded fires. onAdOpened relies on that null check.
     */
    private GoogleMrecNativeAd mGoogleMrecNativeAd;

    @NonNull
    private GooglePlayServicesAdapterConfiguration mGooglePlayServicesAdapterConfiguration;

    /**
     * Required server-extras key; its value becomes the ad unit id.
     */
    public static final String PLACEMENT_ID_KEY = "placement_id";
    /**
     * Server-extras key holding a comma-separated size list, for example "300_250_as,320_50_mb".
     */
    public static final String PUB_VIEW_SIZE = "pub_view_size";

    GoogleMrecNative() {
        mGooglePlayServicesAdapterConfiguration = new GooglePlayServicesAdapterConfiguration();
    }

    @Override
    protected void loadNativeAd(@NonNull Context context,
                                @NonNull CustomEventNative.CustomEventNativeListener customEventNativeListener,
                                @NonNull Map<String, Object> localExtras,
                                @NonNull Map<String, String> serverExtras) {
        // Initialize the Mobile Ads SDK only once, with the app id when one is supplied
        if (!sIsInitialized.getAndSet(true)) {
            // A missing or empty app id falls back to the initialize overload that takes no id.
            if (serverExtras.containsKey(KEY_EXTRA_APPLICATION_ID)
                    && !TextUtils.isEmpty(serverExtras.get(KEY_EXTRA_APPLICATION_ID))) {
                MobileAds.initialize(context, serverExtras.get(KEY_EXTRA_APPLICATION_ID));
            } else {
                MobileAds.initialize(context);
            }
        }
        // A missing or empty placement id fails the load before any view is created.
        if (!extrasAreValid(serverExtras)) {
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME,
                    NativeErrorCode.NETWORK_NO_FILL.getIntCode(), NativeErrorCode.NETWORK_NO_FILL);
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        final Context eContext = context;
        final String placement_id = serverExtras.get(PLACEMENT_ID_KEY);
        final String pub_view_size = serverExtras.get(PUB_VIEW_SIZE);
        AdSize[] pubviewsize = null;
        // Example: "300_250_as,foo,300_250_as" parses to one MEDIUM_RECTANGLE. If no recognised
        // name remains, pubviewsize stays null.
        if (!TextUtils.isEmpty(pub_view_size)) {
            final AdSize[] eSizes = parseSizes(pub_view_size);
            if (eSizes.length > 0)
                pubviewsize = eSizes;
        }
        final AdSize[] mpubviewsize = pubviewsize;
        // Null here means the size list was absent or held no recognised names, and that is
        // reported as a configuration error.
        if (mpubviewsize == null) {
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME,
                    NativeErrorCode.NETWORK_NO_FILL.getIntCode(), NativeErrorCode.NETWORK_NO_FILL);
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        // Assigned only after both checks pass, so a failed validation leaves any earlier listener
        // in place.
        mCustomEventNativeListener = customEventNativeListener;
        final PublisherAdView publisherAdView = new PublisherAdView(eContext);
        publisherAdView.setAdUnitId(placement_id);
        publisherAdView.setAdSizes(mpubviewsize);
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        // Optional test-device id from local extras. Only a non-empty String is used; values of
        // any other type are ignored.
        final Object testId = localExtras.get("google_test_id");
        if (testId instanceof String && !TextUtils.isEmpty(String.valueOf(testId))) {
            builder.addTestDevice(String.valueOf(testId));
        }
        publisherAdView.loadAd(builder.build());
        // The Google SDK calls these after loadAd, and each outcome reaches
        // mCustomEventNativeListener along one of the paths below.
        publisherAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Creating the wrapper is itself the success report, because its constructor calls
                // onNativeAdLoaded. The impression is reported later, from onAdImpression.
                mGoogleMrecNativeAd = new GoogleMrecNativeAd(eContext, publisherAdView, mCustomEventNativeListener);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Maps Google error codes to MoPub codes; any code not listed becomes UNSPECIFIED.
                switch (i) {
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                        break;
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_REQUEST);
                        break;
                    default:
                        mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                }
            }

            @Override
            public void onAdOpened() {
                // An open that arrives before onAdLoaded has built the wrapper is not reported as
                // a click.
                if (mGoogleMrecNativeAd != null) {
                    mGoogleMrecNativeAd.notifyAdClicked();
                }
            }

            @Override
            public void onAdImpression() {
                MoPubLog.log(MoPubLog.AdapterLogEvent.SHOW_SUCCESS, ADAPTER_NAME);
                super.onAdImpression();
                if (mGoogleMrecNativeAd != null) {
                    mGoogleMrecNativeAd.notifyAdImpressed();
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });
    }

    /**
     * Checks only the placement id. The size list is checked after parsing, in loadNativeAd.
     */
    private boolean extrasAreValid(Map<String, String> serverExtras) {
        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        return (placementId != null && placementId.length() > 0);
    }

    /**
     * Splits on commas and skips empty pieces such as those from "a,,b". Each name goes through
     * calculateAdSize, and sizes keep first-seen order without duplicates. Returns an empty array,
     * never null, when nothing matches.
     */
    private AdSize[] parseSizes(@NonNull final String pubViewSize) {
        String[] sizeNames = pubViewSize.split(",");
        ArrayList<AdSize> validSizes = new ArrayList<>();
        AdSize adSize;
        for (String sizeName : sizeNames) {
            if (!TextUtils.isEmpty(sizeName)) {
                adSize = calculateAdSize(sizeName);
                // contains uses AdSize equality, so a name that repeats gives a single entry.
                if (adSize != null && !validSizes.contains(adSize)) {
                    validSizes.add(adSize);
                }
            }
        }
        AdSize[] arrayAdSize = new AdSize[validSizes.size()];
        validSizes.toArray(arrayAdSize);
        return arrayAdSize;
    }

    /**
     * Matches exactly and case-sensitively, so a name with spaces around it is unrecognised.
     * Unknown names return null, which parseSizes skips.
     */
    private AdSize calculateAdSize(@NonNull String sizeName) {
        if (BANNER.equals(sizeName)) {
            return AdSize.BANNER;
        }
        if (FULL_BANNER.equals(sizeName)) {
            return AdSize.FULL_BANNER;
        }
        if (LARGE_BANNER.equals(sizeName)) {
            return AdSize.LARGE_BANNER;
        }
        if (LEADERBOARD.equals(sizeName)) {
            return AdSize.LEADERBOARD;
        }
        if (MEDIUM_RECTANGLE.equals(sizeName)) {
            return AdSize.MEDIUM_RECTANGLE;
        }
        if (WIDE_SKYSCRAPER.equals(sizeName)) {
            return AdSize.WIDE_SKYSCRAPER;
        }
        if (SMART_BANNER.equals(sizeName)) {
            return AdSize.SMART_BANNER;
        }
        if (FLUID.equals(sizeName)) {
            return AdSize.FLUID;
        }
        return null;
    }

    /**
     * Wraps the loaded PublisherAdView for MoPub's native pipeline. It holds the view until
     * destroy, and the renderer attaches the view to its container through getPublisherAdView.
     */
    static class GoogleMrecNativeAd extends BaseNativeAd
            implements ClickInterface, ImpressionInterface {
        /**
         * Held weakly so the wrapper does not keep the Context alive; destroy clears it.
         */
        protected final WeakReference<Context> mContext;
        protected final CustomEventNativeListener mCustomEventNativeListener;
        /**
         * Free-form extras. getExtras hands out a shallow copy, so callers cannot change this map
         * through it.
         */
        @NonNull
        private final Map<String, Object> mExtras;

        protected final PublisherAdView publisherAdView;
        /**
         * Set by setImpressionRecorded and read back through isImpressionRecorded by impression
         * tracking.
         */
        private boolean mImpressionRecorded;
        private int mImpressionMinTimeViewed;
        /**
         * Together with the 1-pixel minimum from getImpressionMinVisiblePx, this is one of the
         * visibility thresholds this ad declares through ImpressionInterface.
         */
        private static final int IMPRESSION_MIN_PERCENTAGE_VIEWED = 10;

        GoogleMrecNativeAd(final Context context,
                           final PublisherAdView publisherAdView,
                           final CustomEventNativeListener customEventNativeListener) {
            mContext = new WeakReference<>(context);
            mCustomEventNativeListener = customEventNativeListener;
            this.publisherAdView = publisherAdView;
            mExtras = new HashMap<>();
            // The listener receives this object before the constructor has returned.
            mCustomEventNativeListener.onNativeAdLoaded(this);
        }

        public final void addExtra(@NonNull final String key, @Nullable final Object value) {
            // The NoThrow check returns false instead of throwing, so a null key ends the call and
            // nothing is stored.
            if (!Preconditions.NoThrow.checkNotNull(key, "addExtra key is not allowed to be null")) {
                return;
            }
            this.mExtras.put(key, value);
        }

        @Nullable
        public final Object getExtra(@NonNull final String key) {
            if (!Preconditions.NoThrow.checkNotNull(key, "getExtra key is not allowed to be null")) {
                return null;
            }
            return this.mExtras.get(key);
        }

        @NonNull
        public final Map<String, Object> getExtras() {
            return new HashMap<>(this.mExtras);
        }

        @Override
        public void prepare(@NonNull View view) {
        }

        @Override
        public void clear(@NonNull View view) {
            // Looks for a child with the ID the renderer gives the PublisherAdView and destroys
            // it. A view without such a child is left untouched.
            View onlyChild = view.findViewById(2017112418);
            if (onlyChild instanceof PublisherAdView) {
                ((PublisherAdView) onlyChild).destroy();
            }
        }

        @Override
        public void destroy() {
            // Drops the Context reference first, then destroys the held PublisherAdView.
            mContext.clear();
            if (publisherAdView != null)
                publisherAdView.destroy();
        }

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
            return mImpressionMinTimeViewed;
        }

        @Override
        public void recordImpression(View view) {
            // Forwards the impression to the Google view as a manual impression.
            publisherAdView.recordManualImpression();
        }

        @Override
        public boolean isImpressionRecorded() {
            return mImpressionRecorded;
        }

        @Override
        public void setImpressionRecorded() {
            mImpressionRecorded = true;
        }

        PublisherAdView getPublisherAdView() {
            return publisherAdView;
        }

        @Override
        public void handleClick(View view) {
        }
    }
}
