/*
 * Caches one native ad for the splash screen, requested through MoPub. A single shared instance
 * comes from getInstance, and init builds a MoPubNative request with the splash layout and this
 * object as listener, then starts loading. On success the ad is stored and a RefreshNativeAdEvent
 * is posted on the default EventBus, so a subscriber can fetch the ad with next. A failure
 * releases everything through destroy, which also frees the request object and any cached ad.
 */
package call.recorder.phone.recording.acr;

import android.content.Context;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.utility.eventbus.RefreshNativeAdEvent;

import com.adsdk.ads.utils.NativeAdUtils;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubNativeAd;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;

import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;

/**
 * 封装闪屏页Native广告请求逻辑
 */
public class SplashNativeAdCache implements MoPubNative.MoPubNativeNetworkListener {
    private static final String TAG = SplashNativeAdCache.class.getSimpleName();
    private Context mContext;
    /**
     * Holds the loaded ad from onNativeLoad until it is read or destroyed; the atomic reference
     * lets the callback and readers swap it without locking.
     */
    private AtomicReference<NativeAd> mNativeAdReference = new AtomicReference<NativeAd>();
    private AtomicReference<MoPubNative> mMoPubNativeReference = new AtomicReference<MoPubNative>();

    private static SplashNativeAdCache instance = null;
    private MoPubNative mMoPubNative = null;

    private SplashNativeAdCache(Context context) {
        mContext = context;
    }

    /**
     * The class lock makes creation happen only once; the first caller's context is kept and later
     * contexts are ignored.
     */
    public static SplashNativeAdCache getInstance(Context context) {
        synchronized (SplashNativeAdCache.class) {
            if (instance == null) {
                instance = new SplashNativeAdCache(context);
            }
        }
        return instance;
    }

    /**
     * 请求缓存广告视图
     */
    // 初始化时构建 MoPubNative 类
    public SplashNativeAdCache init(Context context) {
        // The builder takes the context as its activity and renders into the splash layout's
        // image, icon, title, text, action and choice views. It reports back to this object. Each
        // init call builds and starts a fresh request and replaces mMoPubNative.
        MoPubNativeAd.Builder builder = new MoPubNativeAd.Builder().withActivity(context)
                .withAdId("YOUR_SPLASH_AD_UNIT_ID").withSyncImage(false);
        NativeAdUtils.filterChannelDemand(context, builder, "YOUR_SPLASH_AD_UNIT_ID");
        NativeAdUtils.filterClickable(builder, "YOUR_SPLASH_AD_UNIT_ID");
        builder.nativeRender(R.layout.splash_new_native_ad, R.id.splash_ad_main_image,
                        R.id.splash_ad_icon, R.id.splash_ad_title, R.id.splash_ad_text,
                        R.id.splash_ad_action, R.id.splash_ad_choice)
                .networkListener(this);

        mMoPubNative = builder.build();

        // Define targeting information. There is no required targeting information;
        // if no information is provided, then generic ads will be fetched.
        RequestParameters requestParameters = new RequestParameters.Builder()
                .build();

        // Loading is asynchronous; the outcome arrives in onNativeLoad or onNativeFail.
        mMoPubNative.makeRequest(requestParameters);
        return this;
    }

    /**
     * 释放广告资源
     */
    public void destroy(){
        // Each release swaps its reference to null first, so a second destroy call finds nothing
        // and never destroys the same object twice.
        MoPubNative old = mMoPubNativeReference.getAndSet(null);
        if(old != null) {
            old.destroy();
        }

        if (mMoPubNative != null) {
            mMoPubNative.destroy();
            mMoPubNative = null;
        }

        NativeAd oldAd = mNativeAdReference.getAndSet(null);
        if(oldAd != null) {
            oldAd.destroy();
        }
    }

    /**
     * 获取当前缓存的广告，可能为null
     */
    public NativeAd next() {
        // The ad is taken and put straight back, so the cache still holds it afterwards. Repeated
        // calls return the same ad until it is replaced or destroyed; null means no ad is cached.
        NativeAd nativeAd = mNativeAdReference.getAndSet(null);
        set(nativeAd);
        return nativeAd;
    }

    public void set(NativeAd nativeAd){
        // Replaces the cached ad without destroying the one it displaces.
        mNativeAdReference.getAndSet(nativeAd);
    }

    @Override
    public void onNativeLoad(final NativeAd nativeAd) {
        set(nativeAd);
        // Posted after the ad is stored, so a subscriber that calls next on this event finds the
        // ad.
        sendBroadcast();
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        // A failed load frees the request object and drops any ad cached earlier, so next returns
        // null afterwards.
        destroy();
    }

    private void sendBroadcast(){
        // 事件广播通知可以显示Ad图
        EventBus.getDefault().post(new RefreshNativeAdEvent());
    }
}
