/*
 * Loads an interstitial in two stages: an interstitial bid request to the Amazon ad SDK, then a
 * MoPubInterstitial for a second ad unit targeted with the keywords from that bid.
 * loadInterstitial validates the server extras, configures AdRegistration and starts the request;
 * its callback either maps SDK errors to MoPubErrorCode or builds, wires and loads the
 * MoPubInterstitial. A one-hour timer on mHandler starts when that interstitial loads and is
 * cancelled on failure, show or invalidation, and if it fires first it reports EXPIRED and
 * invalidates. showInterstitial has an effect only after onSuccess has created the interstitial.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

public class AmazonCustomInterstitial extends CustomEventInterstitial {


    private static final String PLACEMENT_APP_ID_KEY = "placement_app_id";
    private static final String PLACEMENT_ID_KEY = "placement_id";
    private static final String PLACEMENT_MOPUB_ID = "placement_mopub_id";


    /**
     * 60 minutes × 60 seconds × 1000 ms = 3,600,000 ms, the delay after which a loaded but unshown
     * ad is expired.
     */
    private static final int ONE_HOURS_MILLIS = 3_600_000;
    /**
     * new Handler() binds to the Looper of the thread that constructs this object, so
     * mAdExpiration runs on that thread.
     */
    @NonNull private Handler mHandler = new Handler();

    private MoPubInterstitial mMoPubInterstitial;
    private DTBAdRequest mAdLoader;
    private CustomEventInterstitialListener mInterstitialListener;
    /**
     * Runs only if the delay elapses without a cancel; it reports EXPIRED and then calls
     * onInvalidate, which cancels the timer again and releases the loader and the interstitial.
     */
    private Runnable mAdExpiration = new Runnable() {
        @Override
        public void run() {
            // When the listener is null, as it is after onInvalidate has cleared it, the runnable
            // does nothing.
            if(mInterstitialListener != null) {
                MoPubLog.d("Expiring unused Amazon Interstitial ad due to Amazon's 60-minute expiration policy.");
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.EXPIRED);
                onInvalidate();
            }
        }
    };

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        if (extrasAreValid(serverExtras)) {
            String appId = serverExtras.get(PLACEMENT_APP_ID_KEY);
            String placementId = serverExtras.get(PLACEMENT_ID_KEY);
            String mopubId = serverExtras.get(PLACEMENT_MOPUB_ID);
            // Stored before the request is made so both the error callback and the interstitial's
            // event listener can report through it.
            mInterstitialListener = customEventInterstitialListener;

           // The AdRegistration settings are static, so they apply process-wide and are in place
           // before the request is built.
           AdRegistration.getInstance(appId, context);
            AdRegistration.enableLogging(false);
            AdRegistration.enableTesting(false);
            AdRegistration.useGeoLocation(false);
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.MOPUB);

            mAdLoader = new DTBAdRequest();
            // Interstitials take no width or height; the placement id alone defines the request.
            mAdLoader.setSizes(new DTBAdSize.DTBInterstitialAdSize(placementId));
            mAdLoader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    // Any pending expiration from an earlier load is cleared so it cannot report
                    // EXPIRED after this failure.
                    cancelExpirationTimer();
                    Log.e("mopub", "aps Failed to load the interstitial ad: " + adError.getMessage());
                    if( mInterstitialListener != null){
                        // NO_FILL stays NO_FILL, REQUEST_ERROR becomes
                        // ADAPTER_CONFIGURATION_ERROR, NETWORK_ERROR and NO_ERROR both become
                        // NETWORK_INVALID_STATE, and any code not listed becomes UNSPECIFIED.
                        if (adError.getCode() == AdError.ErrorCode.INTERNAL_ERROR) {
                            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
                        }else if(adError.getCode() == AdError.ErrorCode.NETWORK_ERROR) {
                            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
                       }else if(adError.getCode() == AdError.ErrorCode.NETWORK_TIMEOUT) {
                            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_TIMEOUT);
                        }else if(adError.getCode() == AdError.ErrorCode.NO_ERROR) {
                            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
                       }else if(adError.getCode() == AdError.ErrorCode.NO_FILL) {
                            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
                        }else if(adError.getCode() == AdError.ErrorCode.REQUEST_ERROR) {
                            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                        }else {
                            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
                        }
                    }

                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    mMoPubInterstitial = new MoPubInterstitial((Context)context, mopubId);
                    // The bid's keywords target the MoPub request, passing the bid result on to
                    // the second ad unit.
                    mMoPubInterstitial.setKeywords(dtbAdResponse.getMoPubKeywords());

                    mMoPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                        @Override
                        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                            // The old timer is removed before a new one is posted, so only one
                            // expiration is pending after each load.
                            cancelExpirationTimer();
                            if (mInterstitialListener != null) {
                                mInterstitialListener.onInterstitialLoaded();
                            }
                            // The clock starts only once the ad is ready; for example, an ad
                            // loaded at t=0 and never shown expires at t=3,600,000 ms.
                            mHandler.postDelayed(mAdExpiration, ONE_HOURS_MILLIS);
                        }

                        @Override
                        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                            cancelExpirationTimer();
                            if (mInterstitialListener != null) {
                                mInterstitialListener.onInterstitialFailed(errorCode);
                            }
                        }

                        @Override
                        public void onInterstitialShown(MoPubInterstitial interstitial) {
                            // Once the ad is on screen, the expiration no longer applies, so the
                            // pending timer is dropped.
                            cancelExpirationTimer();
                            if (mInterstitialListener != null) {
                                mInterstitialListener.onInterstitialShown();
                            }
                        }

                        @Override
                        public void onInterstitialClicked(MoPubInterstitial interstitial) {
                            if (mInterstitialListener != null) {
                                mInterstitialListener.onInterstitialClicked();
                            }
                        }

                        @Override
                        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                            if (mInterstitialListener != null) {
                                mInterstitialListener.onInterstitialDismissed();
                            }
                        }
                    });
                    // The listener is attached before load, so the loaded or failed event reaches
                    // it.
                    mMoPubInterstitial.load();

                }
            });
        } else {
            if(customEventInterstitialListener != null){
                customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    @Override
    protected void showInterstitial() {
        // The interstitial stays null until a bid succeeds, so calling this earlier does nothing.
        if(mMoPubInterstitial != null) {
            mMoPubInterstitial.show();
        }
    }

    @Override
    protected void onInvalidate() {
        // Cancelling first stops a later run of mAdExpiration from reporting EXPIRED for an ad
        // that is being torn down.
        cancelExpirationTimer();
        if(mAdLoader != null) {
            mAdLoader.stop();
            // Clearing the listener silences later callbacks, since every forwarding path checks
            // it for null; this only happens once a request has been created.
            mInterstitialListener = null;
        }
        if(mMoPubInterstitial != null) {
            mMoPubInterstitial.destroy();
        }
    }

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        final String appId = serverExtras.get(PLACEMENT_APP_ID_KEY);
        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        final String mopubId = serverExtras.get(PLACEMENT_MOPUB_ID);

        // TextUtils.isEmpty rejects null and "" alike; for example, a missing placement_mopub_id
        // fails here and loadInterstitial reports ADAPTER_CONFIGURATION_ERROR.
        return !TextUtils.isEmpty(appId)
                && !TextUtils.isEmpty(placementId)
                && !TextUtils.isEmpty(mopubId);
    }

    private void cancelExpirationTimer(){
        // Removes every pending post of mAdExpiration from the handler's queue and does nothing
        // when none is pending, so it can be called from any of the paths above.
        mHandler.removeCallbacks(mAdExpiration);
    }

}
