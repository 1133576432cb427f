/*
 * Loads a banner in two stages: a size-specific bid request to the Amazon ad SDK, then, on
 * success, a MoPubView for a second ad unit whose keywords come from that bid response. loadBanner
 * checks the server and local extras, configures the static AdRegistration and starts the request.
 * The request callback either maps the SDK error onto a MoPubErrorCode or builds the view and
 * relays its banner events to the stored listener. onInvalidate stops the request and tears down
 * the view, checking each for null since loading may have stopped at any stage.
 */
package com.mopub.mobileads;

import android.content.Context;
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

import java.util.Map;

public class AmazonCustomBanner extends CustomEventBanner  {


    /**
     * Keys read from serverExtras; all three must hold non-empty strings or loading fails with
     * ADAPTER_CONFIGURATION_ERROR before any SDK call is made.
     */
    private static final String PLACEMENT_APP_ID_KEY = "placement_app_id";
    private static final String PLACEMENT_ID_KEY = "placement_id";
    private static final String PLACEMENT_MOPUB_ID = "placement_mopub_id";

    /**
     * Created only once the bid succeeds, so it stays null when the request fails or is still
     * pending; onInvalidate checks for that.
     */
    private MoPubView mMoPubView;
    private DTBAdRequest mAdLoader;
    /**
     * Stored so the asynchronous callbacks, which run after loadBanner has returned, can report
     * back; every use checks it for null first.
     */
    private CustomEventBannerListener mBannerListener;

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Example: a placement_id of "" or a missing placement_mopub_id makes extrasAreValid
        // false, and the outer else branch reports ADAPTER_CONFIGURATION_ERROR without touching
        // the SDK.
        if (extrasAreValid(serverExtras)) {
            String appId = serverExtras.get(PLACEMENT_APP_ID_KEY);
            String placementId = serverExtras.get(PLACEMENT_ID_KEY);
            String mopubId = serverExtras.get(PLACEMENT_MOPUB_ID);


            if (localExtrasAreValid(localExtras)) {
                // These casts are only reached after localExtrasAreValid confirmed both values are
                // Integer instances, so they cannot throw ClassCastException or unbox null.
                int adWidth =(Integer)localExtras.get(DataKeys.AD_WIDTH);
                int adHeight = (Integer) localExtras.get(DataKeys.AD_HEIGHT);

                // The settings on AdRegistration are static, so they apply to the whole process
                // rather than just this banner, and they are in place before the request is built.
                AdRegistration.getInstance(appId, context);
                AdRegistration.enableLogging(false);
                AdRegistration.enableTesting(false);
                AdRegistration.useGeoLocation(false);
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.MOPUB);
                mBannerListener = customEventBannerListener;
                mAdLoader = new DTBAdRequest();
                // The width, height and placement id together select the slot; for example, 320
                // and 50 in localExtras request a 320x50 ad for placementId.
                mAdLoader.setSizes(new DTBAdSize(adWidth, adHeight, placementId));
                mAdLoader.loadAd(new DTBAdCallback() {
                    @Override
                    public void onFailure(AdError adError) {
                        Log.e("mopub", "aps Failed to load the ad: " + adError.getMessage());
                        if (mBannerListener != null) {
                            // Each SDK error code maps to one MoPubErrorCode: NO_FILL stays
                            // NO_FILL, REQUEST_ERROR becomes ADAPTER_CONFIGURATION_ERROR, and both
                            // NETWORK_ERROR and NO_ERROR become NETWORK_INVALID_STATE; any code
                            // not listed falls through to UNSPECIFIED.
                            if (adError.getCode() == AdError.ErrorCode.INTERNAL_ERROR) {
                                mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                            } else if (adError.getCode() == AdError.ErrorCode.NETWORK_ERROR) {
                                mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
                            } else if (adError.getCode() == AdError.ErrorCode.NETWORK_TIMEOUT) {
                                mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_TIMEOUT);
                            } else if (adError.getCode() == AdError.ErrorCode.NO_ERROR) {
                                mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
                            } else if (adError.getCode() == AdError.ErrorCode.NO_FILL) {
                                mBannerListener.onBannerFailed(MoPubErrorCode.NO_FILL);
                            } else if (adError.getCode() == AdError.ErrorCode.REQUEST_ERROR) {
                                mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                            } else {
                                mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(DTBAdResponse dtbAdResponse) {
                        //create MoPUb view
                        mMoPubView = new MoPubView(context);
                        mMoPubView.setAdUnitId(mopubId);
                        // extract our keywords from the ad response
                        mMoPubView.setKeywords(dtbAdResponse.getMoPubKeywords());
                        // Autorefresh is off so the view makes only this one keyword-targeted
                        // request and does not reload on its own without a fresh bid.
                        mMoPubView.setAutorefreshEnabled(false);
                        // load our adview
                        mMoPubView.loadAd();

                        // Each callback forwards to the stored listener; the MoPubView itself is
                        // what gets passed to onBannerLoaded, so that view is the banner the
                        // mediation layer displays.
                        mMoPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
                            @Override
                            public void onBannerLoaded(MoPubView banner) {
                                if (mBannerListener != null) {
                                    mBannerListener.onBannerLoaded(banner);
                                }
                            }

                            @Override
                            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                                if (mBannerListener != null) {
                                    mBannerListener.onBannerFailed(errorCode);
                                }
                            }

                            @Override
                            public void onBannerClicked(MoPubView banner) {
                                if (mBannerListener != null) {
                                    mBannerListener.onBannerClicked();
                                }
                            }

                            @Override
                            public void onBannerExpanded(MoPubView banner) {
                                if (mBannerListener != null) {
                                    mBannerListener.onBannerExpanded();
                                }
                            }

                            @Override
                            public void onBannerCollapsed(MoPubView banner) {
                                if (mBannerListener != null) {
                                    mBannerListener.onBannerCollapsed();
                                }
                            }
                        });
                    }
                });
            } else {
                if(customEventBannerListener != null){
                    customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                }
            }
        } else {
            if(customEventBannerListener != null){
                customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    @Override
    protected void onInvalidate() {
        // Either object may still be null depending on how far loading got, so each is checked
        // before it is stopped or destroyed.
        if(mAdLoader != null) {
            mAdLoader.stop();
        }
        if(mMoPubView != null) {
            // The listener is detached before destroy so no further events from the view reach
            // mBannerListener.
            mMoPubView.setBannerAdListener(null);
           mMoPubView.destroy();
        }
    }

    private boolean localExtrasAreValid(@NonNull Map<String, Object> localExtras) {
        // instanceof is false for null and for other numeric types such as Long, so a missing or
        // mistyped width or height fails here; the map itself must be non-null, as annotated.
        return localExtras.get(DataKeys.AD_WIDTH) instanceof  Integer
                && localExtras.get(DataKeys.AD_HEIGHT) instanceof Integer;
    }

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        final String appId = serverExtras.get(PLACEMENT_APP_ID_KEY);
        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        final String mopubId = serverExtras.get(PLACEMENT_MOPUB_ID);

        // TextUtils.isEmpty treats null and "" alike, so a missing key and an empty value are both
        // rejected.
        return !TextUtils.isEmpty(appId)
                && !TextUtils.isEmpty(placementId)
                && !TextUtils.isEmpty(mopubId);
    }

}
