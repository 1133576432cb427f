package call.recorder.phone.recording;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import call.recorder.phone.recording.acr.AcrAdConfig;
import call.recorder.phone.recording.acr.recorder.RecorderManager;
import call.recorder.phone.recording.external.util.Contact;
import call.recorder.phone.recording.external.util.MmsConfig;
import call.recorder.phone.recording.recordlist.ReInstallAppInitializationUtil;
import call.recorder.phone.recording.utility.InstallReferrerTool;
import call.recorder.phone.recording.utility.Setting;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.VersionChecker;

import com.cysabex.subjust.Subjust;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adsdk.ads.AdLoadHelper;
import com.adsdk.common.AdSdkLog;
import com.adsdk.common.AdSdkManager;
import com.cipher.CipherUtils;
import com.common.twilio.TwilioManager;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.monet.bidder.AppMonet;
import com.monet.bidder.AppMonetConfiguration;
import com.mopub.common.MopubInitialHelper;
import com.tencent.mmkv.MMKV;

import io.fabric.sdk.android.Fabric;

/**
 * Application entry point; keeps static handles to itself and its context so code without a
 * Context can reach them after onCreate has run.
 */
public class CallRecorderApplication extends MultiDexApplication {
    private static Context mContext;
    private static CallRecorderApplication mApplication;
    private TelephonyManager mTelephonyManager;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
        // Must run before any class outside the primary dex is touched, which is why it sits in
        // attachBaseContext ahead of onCreate.
        MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
        mApplication = this;
        // Runs before mContext is assigned, so anything it triggers that calls getAppContext()
        // during setup gets null.
        Subjust.getInstance()
                .setAndroidId(FirebaseInstanceId.getInstance().getId())
                .setApiKey(CipherUtils.getCipherKeyFromJNI())
                .setMaxRetryTimes(3)
                .setTrackUrl(Setting.NET_UPLOAD_ADJUST_API);
		mContext = getApplicationContext();
        InstallReferrerTool.getInstance().fetchReferrer(this);
        MmsConfig.init(this);
        Contact.init(this);
        MMKV.initialize(this);
        VersionChecker.updateVersionChecker(this);
        // One-time flag: only the first launch that lacks it resets the recording strategy to -1;
        // later launches keep whatever strategy was stored.
        if (!SharedPreferencesUtil.getBoolean("pref_is_record_sdk_reinit", false)){
            SharedPreferencesUtil.putBoolean("pref_is_record_sdk_reinit", true);
            SharedPreferencesUtil.putInt("pref_current_record_strategy", -1);
        }
        // 录音sdk 初始化
        RecorderManager manager = RecorderManager.getInstance(getApplicationContext());
        // Runs after the strategy reset above so the module sees -1 on that first launch.
        manager.initCallRecordingModule();

        // ad sdk 初始化
        AdSdkManager.getInstance().initialize(getApplicationContext());

        //mopub sdk 初始化
        MopubInitialHelper.initMopubSdk("YOUR_MOPUB_AD_UNIT_ID",
                () -> AdSdkLog.v("onInitializationFinished"));

        //facebook sdk 初始化
        FacebookSdk.sdkInitialize(getApplicationContext());
        //Facebook 广告归因追踪
        try{
            // Failure here is logged and swallowed so the remaining SDK setup still runs.
            AppEventsLogger.activateApp(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Twilio sdk 初始化
        TwilioManager.setApplicationContext(this);
        // The context has to be set before getInstance() builds the singleton.
        TwilioManager.getInstance();

        //AppMonet Sdk 初始化
        AppMonetConfiguration appMonetConfiguration_other = new AppMonetConfiguration.Builder()
                .applicationId("YOUR_APPMONET_APP_ID")
                .disableBannerListener(true)
                .build();
        AppMonet.init(this, appMonetConfiguration_other);

        //adjust sdk 用于广告转化跟踪
        String appToken = getResources().getString(R.string.adjust_app_token);
        // DEBUG is false in this build, so events always go to the production environment.
        AdjustConfig config = new AdjustConfig(this, appToken, BuildConfig.DEBUG ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);
        Adjust.onCreate(config);
        // Adjust needs resume/pause reported per activity; this callback does that for every
        // activity in the app.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        //crashlytics sdk 用于崩溃收集
        Fabric.with(this, new Crashlytics());

        //重装APP通话文件夹创建
        ReInstallAppInitializationUtil.InitializationAudioFile(this);
	}

	/**
	 * Null until onCreate has assigned it.
	 */
	public static Context getAppContext() {
		return mContext;
	}

    public static CallRecorderApplication getApp() { return mApplication; }

    /**
     * Forwards only resume and pause to Adjust; the other lifecycle events are ignored.
     */
    private final static class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public final void onActivityResumed(final Activity activity) {
            Adjust.onResume();
        }

        @Override
        public final void onActivityPaused(final Activity activity) {
            Adjust.onPause();
        }

        @Override
        public final void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
        }

        @Override
        public final void onActivityDestroyed(final Activity activity) {
        }

        @Override
        public final void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {
        }

        @Override
        public final void onActivityStarted(final Activity activity) {
        }

        @Override
        public final void onActivityStopped(final Activity activity) {
        }
    }

    /**
     * 内存警告
     */
	@Override
	public void onLowMemory() {
        super.onLowMemory();
        // Releases every ad slot listed in AcrAdConfig, not only the visible ones, so ads will
        // reload on next use.
        AdSdkManager.getInstance().handleLowMemory();
        AcrAdConfig[] configs = AcrAdConfig.values();
        for (AcrAdConfig config : configs) {
            AdLoadHelper.destroyAd(config);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Returns the SIM country code upper-cased, falling back to "US" when there is no
     * TelephonyManager or the SIM reports an empty code, e.g. "gb" becomes "GB".
     */
    public String getCurrentCountryIso() {
        TelephonyManager telephonyManager = getTelephonyManager();
        String simCountryIso = "";
        if (telephonyManager != null) {
            simCountryIso = telephonyManager.getSimCountryIso();
        }

        if (TextUtils.isEmpty(simCountryIso)) {
            simCountryIso = "us";
        }

        return simCountryIso.toUpperCase();
    }

    public TelephonyManager getTelephonyManager() {
        // Looked up lazily once and cached; the cached value stays null if the service is
        // unavailable, so the lookup is repeated on later calls.
        if (mTelephonyManager == null) {
            mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        }
        return mTelephonyManager;
    }
}
