/*
 * Splash screen that checks the user's store subscriptions and then opens the matching main
 * screen. onCreate registers this activity on the default EventBus and creates a BillingManager
 * with this activity as its listener. onResume asks for purchases once the billing client reports
 * OK. onPurchasesUpdated and onBillingError save the result to two preference entries and post a
 * SplashSubsEvent. This activity also subscribes to that event, and its handler reads the entries
 * back, picks MainActivity or CRMainActivity, sets call recording and the foreground notification,
 * then finishes. Firebase push events received meanwhile open the push target page.
 */
package call.recorder.phone.recording;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import call.recorder.phone.recording.acr.CRMainActivity;
import call.recorder.phone.recording.acr.recorder.RecorderManager;
import call.recorder.phone.recording.billing.util.BillingManager;
import call.recorder.phone.recording.entity.PushData;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;
import call.recorder.phone.recording.utility.eventbus.FirebasePushEvent;
import call.recorder.phone.recording.utility.eventbus.SplashSubsEvent;
import call.recorder.phone.recording.utility.firebase.messaging.PushUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends AppCompatActivity implements BillingManager.BillingUpdatesListener {

    /**
     * Created in onCreate and released in onDestroy. Its callbacks arrive through the
     * BillingUpdatesListener methods below.
     */
    private BillingManager mBillingManager;
    /**
     * Read from the launch intent and passed on to MainActivity, but never to CRMainActivity.
     */
    private boolean mSelectedAudioPage = false;

    /**
     * The local group holds the acr_ SKUs and the merge group the crp_ SKUs. Each SKU string keeps
     * the last matching purchase seen in onPurchasesUpdated.
     */
    private String mLocalSku = "";
    private boolean mIsLocalSubs;
    private String mMergeSku = "";
    private boolean mIsMergeSubs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the BillingManager exists, so the subscriber is in place before any
        // billing callback can post SplashSubsEvent.
        registerEventBus();
        mBillingManager = new BillingManager(this, this);

        Intent intent=getIntent();
        if (intent!=null) {
            // Defaults to false when the extra is absent.
            mSelectedAudioPage = intent.getBooleanExtra("selected_audio_page", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checks the launch intent for push data on every resume, not only the first.
        PushUtils.checkFirebasePushInfo(getIntent());
        // The purchase query runs only when the client already reports OK; otherwise this resume
        // requests nothing.
        if (mBillingManager != null && mBillingManager.getBillingClientResponseCode()
                == BillingClient.BillingResponse.OK) {
            mBillingManager.queryPurchases();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering stops a destroyed activity from still receiving push or routing events.
        unregisterEventBus();
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void FirebasePushEvent(FirebasePushEvent fbPushEvent) {
        if (fbPushEvent == null) {
            return;
        }

        PushData pushData = fbPushEvent.getPushData();
        if (pushData == null) {
            return;
        }

        PushUtils.launcherPushPage(this, pushData);
    }

    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        if (purchases != null && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                String curSku = purchase.getSku();
                if (curSku.equals("acr_1_year") || curSku.equals("acr_1_week")) {
                    mIsLocalSubs = true;
                    mLocalSku = curSku;
                }

                if (curSku.equals("crp_one_month")
                        || curSku.equals("crp_3_month")
                        || curSku.equals("crp_1_week")
                        || curSku.equals("crp_1_years")
                        || curSku.equals("crp_one_year")
                        || curSku.equals("crp_one_week")
                        || curSku.equals("crp_1_month")
                        || curSku.equals("crp_1_year")) {
                    mIsMergeSubs = true;
                    mMergeSku = curSku;
                }
            }
        } else {
            mIsLocalSubs = false;
            mIsMergeSubs = false;
        }

        // Writing "" when no SKU matched clears any entry left by an earlier run, because the
        // routing handler treats empty as unsubscribed.
        if (mIsLocalSubs) {
            SharedPreferencesUtil.putString(
                    "pref_acr_subs_content", mLocalSku);
        } else {
            SharedPreferencesUtil.putString(
                    "pref_acr_subs_content", "");
        }

        if (mIsMergeSubs) {
            SharedPreferencesUtil.putString(
                    "pref_subs_content", mMergeSku);
        } else {
            SharedPreferencesUtil.putString(
                    "pref_subs_content", "");
        }

        // This activity is itself subscribed, so the post leads to onSplashSubsEvent on the main
        // thread.
        EventBus.getDefault().post(new SplashSubsEvent());
    }

    @Override
    public void onConsumeFinished(String token, int result) {

    }

    @Override
    public void onBillingError(int billingResponseCode) {
        SharedPreferencesUtil.putString(
                "pref_acr_subs_content", "");
        SharedPreferencesUtil.putString(
                "pref_subs_content", "");
        EventBus.getDefault().post(new SplashSubsEvent());
    }

    @Override
    public void onBillingClientSetupFinished() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSplashSubsEvent(SplashSubsEvent splashSubsEvent) {
        Intent intent = null;
        String contentSubs  = SharedPreferencesUtil.getString(
                "pref_subs_content", "");
        String acrContentSubs = SharedPreferencesUtil.getString(
                "pref_acr_subs_content", "");

        if (!TextUtils.isEmpty(contentSubs)) {
            intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.putExtra("selected_audio_page", mSelectedAudioPage);

            RecorderManager.getInstance(this).setEnableCallRecording(false);
            Utils.startServiceForegroundNotification(this);
        } else if (!TextUtils.isEmpty(acrContentSubs)) {
            intent = new Intent(SplashActivity.this, CRMainActivity.class);

            RecorderManager.getInstance(this).setEnableCallRecording(true);
            Utils.startServiceForegroundNotificationForAcr(this);
        } else {
            intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.putExtra("selected_audio_page", mSelectedAudioPage);

            RecorderManager.getInstance(this).setEnableCallRecording(false);
            Utils.startServiceForegroundNotification(this);
        }

        startActivity(intent);
        // Finishing removes the splash, so Back from the next screen does not return here.
        finish();
    }

}
