/*
 * Fetches bid keywords from the Amazon DTB ad SDK for a 300x250 banner or an interstitial, then
 * runs a caller's ApsRunnable after a fixed wait. Each request clears a "temp" keyword field,
 * starts the SDK load, and posts a delayed message to a main-looper Handler. When the message
 * fires, the handler uses the temp keywords if the response arrived in time, otherwise the last
 * stored keywords. It passes them through setKv and always runs the runnable. The SDK is
 * configured once, lazily, before the first request; the single instance comes from a holder
 * class.
 */
package call.recorder.phone.recording.acr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import call.recorder.phone.recording.CallRecorderApplication;
import call.recorder.phone.recording.utility.EventLogger;

import com.adsdk.common.AdSdkManager;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;

public class ApsIdManager {

    /**
     * Message codes that tell the handler which keyword pair to read.
     */
    private static final int MSG_POST_BANNER_RUN = 0x1;
    private static final int MSG_POST_INTE_RUN = 0x2;
    /**
     * Default wait in milliseconds between starting a request and running its runnable.
     */
    private static final int S_DELAY_TIME = 500;

    /**
     * The holder's static field is created on the first getInstance call, and the JVM's class
     * initialisation does this only once.
     */
    private static class InnerClass {
        public static ApsIdManager instance = new ApsIdManager();
    }

    private static ApsHandler mHandler;

    private String mBannerKv = "";
    private String mInterstitialKv = "";
    /**
     * These are cleared at the start of each request and set only by that request's success
     * callback. They are volatile so the main-thread handler sees a value written from the
     * callback's thread.
     */
    private volatile String mTempBannerKv = "";
    private volatile String mTempInterstitialKv = "";

    private static volatile boolean sInitialized;

    private int mDefaultDelayTime = S_DELAY_TIME;

    private static class ApsHandler extends Handler {

        ApsHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object obj = msg.obj;
            // Messages that do not carry an ApsRunnable are ignored.
            if (obj instanceof ApsRunnable) {

                ApsRunnable runnable = (ApsRunnable) obj;
                String kv = "";
                // Fall back to the last known keywords when the fresh request did not answer in time
                if (msg.what == MSG_POST_BANNER_RUN) {
                    kv = getInstance().mTempBannerKv;
                    if (TextUtils.isEmpty(kv)) {
                        EventLogger.logEvent(AdSdkManager.getInstance().getContext(), "not_banner_kv_in_time");
                        kv = getInstance().mBannerKv;
                    } else {
                        EventLogger.logEvent(AdSdkManager.getInstance().getContext(), "banner_kv_in_time");
                    }

                } else if (msg.what == MSG_POST_INTE_RUN) {
                    kv = getInstance().mTempInterstitialKv;
                    if (TextUtils.isEmpty(kv)) {
                        EventLogger.logEvent(AdSdkManager.getInstance().getContext(), "not_full_ad_kv_in_time");
                        kv = getInstance().mInterstitialKv;
                    } else {
                        EventLogger.logEvent(AdSdkManager.getInstance().getContext(), "full_ad_kv_in_time");
                    }
                }
                // Example with a 500 ms wait: if the response arrives at 300 ms, temp is set and
                // its keywords are used. If it arrives at 800 ms, temp is still empty at 500 ms,
                // so the stored keywords are used, and the late response updates them for the next
                // request. If both are empty, setKv is skipped and the runnable runs anyway.
                if (!TextUtils.isEmpty(kv)) {
                    runnable.setKv(kv);
                }
                runnable.run();
            }
        }
    }

    ApsIdManager() {
        // Bound to the main looper, so callbacks run there whichever thread first asks.
        mHandler = new ApsHandler();
    }

    public static ApsIdManager getInstance() {
        return InnerClass.instance;
    }

    /**
     * Only later requests use the new value; messages already queued keep their delay.
     */
    public void updateDelayTime(int delayTime) {
        mDefaultDelayTime = delayTime;
    }

    public String getBannerKv() {
        return mBannerKv;
    }

    public void setBannerKv(String bannerKv) {
        mBannerKv = bannerKv;
    }

    public String getInterstitialKv() {
        return mInterstitialKv;
    }

    public void setInterstitialKv(String interstitialKv) {
        mInterstitialKv = interstitialKv;
    }

    /**
     * Called at the start of each request. The flag makes repeat calls return at once. The SDK
     * gets the application context, with logging, testing and geolocation off.
     */
    public static void initApsAd() {
        if (sInitialized) return;

        AdRegistration.getInstance("YOUR_APS_APP_KEY", CallRecorderApplication.getAppContext().getApplicationContext());
        AdRegistration.enableLogging(false);
        AdRegistration.enableTesting(false);
        AdRegistration.useGeoLocation(false);
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.MOPUB);
        sInitialized = true;
    }

    public void requestBannerAD(final ApsRunnable apsRunnable){
        initApsAd();
        // Clearing this before loading lets the timer tell whether this request answered, rather
        // than reading a value from an earlier one.
        mTempBannerKv = "";
        DTBAdRequest dtbBannerAdLoader = new DTBAdRequest();
        dtbBannerAdLoader.setSizes(new DTBAdSize(300, 250, "YOUR_APS_BANNER_SLOT_UUID"));
        dtbBannerAdLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {

            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                // An empty keyword string leaves both fields unchanged, so the previous stored
                // keywords remain the fallback.
                if (!TextUtils.isEmpty(dtbAdResponse.getMoPubKeywords())) {
                    mTempBannerKv = dtbAdResponse.getMoPubKeywords();
                    mBannerKv = dtbAdResponse.getMoPubKeywords();
                }
            }
        });
        // The timer is posted whatever happens to the load, so each request runs its runnable once
        // after the delay.
        mHandler.sendMessageDelayed(buildBannerMsg(apsRunnable), mDefaultDelayTime);
    }

    public void requestInterstitialAD(final ApsRunnable apsRunnable){
        initApsAd();
        mTempInterstitialKv = "";
        DTBAdRequest dtbInterAdLoader = new DTBAdRequest();
        dtbInterAdLoader.setSizes(new DTBAdSize.DTBInterstitialAdSize("YOUR_APS_INTERSTITIAL_SLOT_UUID"));
        dtbInterAdLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {

            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                if (!TextUtils.isEmpty(dtbAdResponse.getMoPubKeywords())) {
                    mTempInterstitialKv = dtbAdResponse.getMoPubKeywords();
                    mInterstitialKv = dtbAdResponse.getMoPubKeywords();
                }
            }
        });
        mHandler.sendMessageDelayed(buildInteMsg(apsRunnable), mDefaultDelayTime);
    }

    private Message buildBannerMsg(ApsRunnable apsRunnable){
        Message msg = new Message();
        msg.what = MSG_POST_BANNER_RUN;
        msg.obj = apsRunnable;
        return msg;
    }

    private Message buildInteMsg(ApsRunnable apsRunnable){
        Message msg = new Message();
        msg.what = MSG_POST_INTE_RUN;
        msg.obj = apsRunnable;
        return msg;
    }
}
