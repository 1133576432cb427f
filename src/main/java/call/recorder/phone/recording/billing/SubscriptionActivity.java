/*
 * Shows a paywall that offers a yearly and a weekly subscription, starts the purchase through
 * BillingManager and records the result. Button taps set the plan type and call requestSubs, which
 * launches the billing flow; BillingManager then reports back through the BillingUpdatesListener
 * callbacks, mainly onPurchasesUpdated. That callback stores the owned subscription in shared
 * preferences, or clears it, and logs analytics events keyed by the entry point passed in the
 * launching intent. The mIsSubsSucceed flag links the two halves: only after a tap does a reported
 * purchase show a toast, post an EventBus event and close the page. A looping shake animation and
 * a looping tip video are started in onResume and stopped in onPause.
 */
package call.recorder.phone.recording.billing;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.billing.util.BillingManager;
import call.recorder.phone.recording.external.service.CallManagerService;
import call.recorder.phone.recording.external.util.QuickLoginTool;
import call.recorder.phone.recording.mine.SupportDeviceActivity;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.eventbus.PurchaseUpdateSucceedEvent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own billing listener, so the BillingManager built in onCreate reports straight into
 * this activity's callbacks.
 */
public class SubscriptionActivity extends AppCompatActivity implements BillingManager.BillingUpdatesListener {
    /**
     * True once onPurchasesUpdated has seen a recognised subscription SKU; it decides whether
     * purchase data is saved or cleared.
     */
    private boolean mIsSubs;
    /**
     * Starts empty, so requestSubs finds no old SKU to replace until a purchase query has filled
     * it.
     */
    private String mSku = "";
    private Purchase mPurchase;
    private BillingManager mBillingManager;
    private RelativeLayout mSubsOneYearLayout;
    private LinearLayout mSubsOneWeekBtn, mSubsOneYearBtn;
    private AnimatorSet mSubsOneYearAnim;
    private ImageView mSkipBtn;
    /**
     * Set only when the user taps a plan, so purchases reported by the onResume query are saved
     * silently, while a purchase after a tap also gives feedback and finishes the page.
     */
    private boolean mIsSubsSucceed = false;
    private VideoView mVideoView;
    private ImageView mPrevImg, mErrorPlayImg;
    private TextView mSupportDevice;

    /**
     * Entry-point tag read from the "fromWhere" extra; it picks which per-source analytics event
     * names are logged, and null or unknown values log only the generic events.
     */
    private String mFromWhere;
    private int mSubsType = 0;//0:yearly 1:weekly

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        // Each entry point logs its own "page shown" event, while "subs_show_total" below counts
        // every opening whatever the source.
        mFromWhere = getIntent().getStringExtra("fromWhere");
        if ("initiative".equals(mFromWhere)) {
            EventLogger.logEvent(this, "subs_page_show");
        } else if ("vipCenter".equals(mFromWhere)) {
            EventLogger.logEvent(this, "subs_vip_center_click");
        } else if ("subsBanner".equals(mFromWhere)) {
            EventLogger.logEvent(this, "subs_banner_button_click");
        }
        EventLogger.logEvent(this, "subs_show_total");
        Adjust.trackEvent(new AdjustEvent("dophtd"));
        // Counts how many times the page has been created; onPurchasesUpdated later reads this
        // count as "total_times" on a successful purchase.
        int count = SharedPreferencesUtil.getInt("pref_show_subs_page_count", 0);
        count++;
        SharedPreferencesUtil.putInt("pref_show_subs_page_count", count);

        // Created before the listeners are wired, so a plan tap always has a manager to call; it
        // is released in onDestroy.
        mBillingManager = new BillingManager(this, this);
        mSubsOneYearLayout = (RelativeLayout) findViewById(R.id.relative_subs_one_year);
        mSubsOneWeekBtn = (LinearLayout) findViewById(R.id.subs_one_week_layout);
        mSubsOneYearBtn = (LinearLayout) findViewById(R.id.subs_one_year_layout);
        mSubsOneYearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The yearly button logs no "chosen" event here, unlike the weekly one; its click
                // events are logged inside requestSubs.
                mSubsType = 0;
                requestSubs();
            }
        });
        mSubsOneWeekBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("initiative".equals(mFromWhere)) {
                    EventLogger.logEvent(SubscriptionActivity.this, "subs_page_show_weekly_chosen");
                } else if ("vipCenter".equals(mFromWhere)) {
                    EventLogger.logEvent(SubscriptionActivity.this, "subs_vip_center_weekly_chosen");
                } else if ("subsBanner".equals(mFromWhere)) {
                    EventLogger.logEvent(SubscriptionActivity.this, "subs_banner_button_weekly_chosen");
                }
                mSubsType = 1;
                requestSubs();
            }
        });

        mSkipBtn = (ImageView) findViewById(R.id.iv_skip);
        mSkipBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the "initiative" and "dial" sources log a close event; all sources then
                // just finish without any purchase.
                if (TextUtils.equals(mFromWhere, "initiative")) {
                    EventLogger.logEvent(SubscriptionActivity.this, "subs_page_close");
                } else if (TextUtils.equals(mFromWhere, "dial")) {
                    EventLogger.logEvent(SubscriptionActivity.this, "dial_subs_close");
                }
                finish();
            }
        });

        mVideoView = (VideoView) findViewById(R.id.video_view);
        mPrevImg = (ImageView) findViewById(R.id.prev);
        mErrorPlayImg = (ImageView) findViewById(R.id.iv_error_play);
        // This image is only made visible by the video error listener in onResume, so it acts as a
        // fallback that opens the tip video in an external viewer through an ACTION_VIEW intent.
        mErrorPlayImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://www.youtube.com/watch?v=fq9At8NgVlw&feature=youtu.be");
                intent.setData(content_url);
                startActivity(intent);
            }
        });

        mSupportDevice = (TextView) findViewById(R.id.tv_support_device);
        // Sets the underline flag on the text paint so the label looks like a link; anti-aliasing
        // is turned back on because setFlags replaces the whole flag set.
        mSupportDevice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mSupportDevice.getPaint().setAntiAlias(true);
        mSupportDevice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SubscriptionActivity.this, SupportDeviceActivity.class));
                EventLogger.logEvent(SubscriptionActivity.this, "subs_show_support_devices");
            }
        });
    }

    /**
     * Runs on every return to the page, so the purchase query, the animation and the video restart
     * after each pause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // An empty stored device id means no quick login has happened yet, so one is started;
        // onPurchasesUpdated uses the same id to decide whether to start CallManagerService.
        String deviceId = SharedPreferencesUtil.getString("PREF_QUICK_LOGIN_DEVICEID", "");
        if (TextUtils.isEmpty(deviceId)) {
            QuickLoginTool.quickLogin(this);
        }

        // Purchases are queried only once the billing client reports OK; on a first resume before
        // setup has finished, no query is made here.
        if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() == BillingResponse.OK) {
                mBillingManager.queryPurchases();
        }
        if(mSubsOneYearLayout != null) {
            // A new AnimatorSet is built each time because onPause cancels the previous one and
            // drops its listeners, so it cannot restart by itself.
            mSubsOneYearAnim = notifyToUserWithAnimation(mSubsOneYearLayout);
        }

        if (mVideoView != null) {
            // Plays the tip clip bundled as a raw resource, addressed by an android.resource URI
            // built from the package name and the resource id.
            String videoUri = "android.resource://" + this.getPackageName() + "/" + R.raw.subs_tip;
            Uri uri = Uri.parse(videoUri);
            mVideoView.setVideoURI(uri);
            mVideoView.start();
            // The listeners are attached after start(), but preparation is asynchronous, so the
            // prepared listener is still in place when it fires.
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mediaPlayer, int code, int extra) {
                            // The preview image stays on screen until the first video frame is
                            // rendered, which hides the blank surface before playback begins;
                            // other info codes return false.
                            if (code == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                if (mPrevImg != null) {
                                    mPrevImg.setVisibility(View.INVISIBLE);
                                }
                                return true;
                            }
                            return false;
                        }
                    });
                    // Looping keeps the clip playing for as long as the page is in the foreground.
                    mediaPlayer.setLooping(true);
                }
            });
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    // On a playback error the fallback image is shown so the user can still watch
                    // the clip in an external viewer.
                    if (mErrorPlayImg != null) {
                        mErrorPlayImg.setVisibility(View.VISIBLE);
                    }
                    // Returning false reports the error as unhandled, so VideoView goes on with
                    // its own default error handling.
                    return false;
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Listeners are removed before cancel because cancel() fires onAnimationEnd, and the
        // listener from notifyToUserWithAnimation would otherwise start the set again at once.
        if (mSubsOneYearAnim != null && mSubsOneYearLayout != null) {
            mSubsOneYearLayout.clearAnimation();
            mSubsOneYearAnim.removeAllListeners();
            mSubsOneYearAnim.cancel();
        }

        if (mVideoView != null) {
            // Only pauses the video; onResume sets the URI again and restarts it from the start.
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mBillingManager != null) {
            // Releases the billing connection that was opened in onCreate.
            mBillingManager.destroy();
        }
    }

    /**
     * Left empty: setup completion needs no action here, as purchases are queried from onResume.
     */
    @Override
    public void onBillingClientSetupFinished() {

    }

    /**
     * Left empty: this page only buys subscriptions and never consumes purchases.
     */
    @Override
    public void onConsumeFinished(String token, int result) {

    }

    /**
     * Receives the purchase list from both the onResume query and a finished purchase flow, and
     * turns it into saved subscription data plus, after a tap, success feedback.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        if (purchases != null && !purchases.isEmpty()) {
            // When several recognised subscriptions are present, the last one in the list wins,
            // because each match overwrites mSku and mPurchase.
            for (Purchase purchase : purchases) {
                String sku = purchase.getSku();
                if (sku.equals("crp_one_month") || sku.equals("crp_3_month") || sku.equals("crp_1_week") || sku.equals("crp_1_years") || sku.equals("crp_one_year") || sku.equals("crp_one_week") || sku.equals("crp_1_month") || sku.equals("crp_1_year")) {
                    mIsSubs = true;
                    mSku = sku;
                    mPurchase = purchase;
                }
            }
        } else {
            // A null or empty list means nothing is owned, which leads to the else branch below
            // that clears all stored subscription preferences.
            mIsSubs = false;
        }

        if (mIsSubs) {
            if ("initiative".equals(mFromWhere)) {
                EventLogger.logEvent(this, "subs_page_show_second_succeed");
            } else if ("vipCenter".equals(mFromWhere)) {
                EventLogger.logEvent(this, "subs_vip_center_succeed");
            } else if ("subsBanner".equals(mFromWhere)) {
                EventLogger.logEvent(this, "subs_banner_button_succeed");
            }
            // Per-plan events exist only for the SKUs listed here; for example "crp_one_year"
            // still counts as subscribed but logs just the per-source success event above.
            if (mSku.equals("crp_one_month")) {
                EventLogger.logEvent(this, "subs_monthly_succeed");
            } else if (mSku.equals("crp_3_month")) {
                EventLogger.logEvent(this, "subs_3month_succeed");
            } else if (mSku.equals("crp_1_years")) {
                if ("initiative".equals(mFromWhere)) {
                    EventLogger.logEvent(this, "subs_page_show_yearly_succeed");
                } else if ("vipCenter".equals(mFromWhere)) {
                    EventLogger.logEvent(this, "subs_vip_center_yearly_succeed");
                } else if ("subsBanner".equals(mFromWhere)) {
                    EventLogger.logEvent(this, "subs_banner_button_yearly_succeed");
                } else if ("dial".equals(mFromWhere)) {
                    EventLogger.logEvent(this, "dial_subs_show_yearly_succeed");
                }
                EventLogger.logEvent(this, "subs_yearly_succeed");
                Adjust.trackEvent(new AdjustEvent("kf1x6n"));
            } else if (mSku.equals("crp_1_week")) {
                if ("initiative".equals(mFromWhere)) {
                    EventLogger.logEvent(this, "subs_page_show_weekly_succeed");
                } else if ("vipCenter".equals(mFromWhere)) {
                    EventLogger.logEvent(this, "subs_vip_center_weekly_succeed");
                } else if ("subsBanner".equals(mFromWhere)) {
                    EventLogger.logEvent(this, "subs_banner_button_weekly_succeed");
                } else if ("dial".equals(mFromWhere)) {
                    EventLogger.logEvent(this, "dial_subs_show_weekly_succeed");
                }
                EventLogger.logEvent(this, "subs_1week_succeed");
                Adjust.trackEvent(new AdjustEvent("acyks3"));
            }
            // Records which SKU is active; the else branch writes an empty string when no
            // subscription is found.
            SharedPreferencesUtil.putString("pref_subs_content", mSku);
            String deviceId = SharedPreferencesUtil.getString("PREF_QUICK_LOGIN_DEVICEID", "");
            // CallManagerService is started only when a quick-login device id exists, the same id
            // onResume tries to obtain.
            if (!TextUtils.isEmpty(deviceId)) {
                CallManagerService.start(this);
            }
            // Order id, token and time come from the purchase chosen in the loop; mPurchase is
            // always set whenever mIsSubs became true there.
            if (mPurchase != null) {
                SharedPreferencesUtil.putString("pref_subs_order_id", mPurchase.getOrderId());
                SharedPreferencesUtil.putString("pref_subs_product_id", mSku);
                SharedPreferencesUtil.putString("pref_subs_purchase_token", mPurchase.getPurchaseToken());
                SharedPreferencesUtil.putLong("pref_subs_purchase_time", mPurchase.getPurchaseTime());
            }

            // Only a purchase after a plan tap reaches this block; a subscription found by the
            // background query is saved but does not close the page.
            if (mIsSubsSucceed) {
                ToastCompat.makeText(this, getResources().getString(R.string.text_subs_succeed), Toast.LENGTH_SHORT).show();
                SharedPreferencesUtil.putBoolean("pref_is_need_upload_subs", true);
                EventBus.getDefault().post(new PurchaseUpdateSucceedEvent());
                Bundle firstTimeOpen = new Bundle();
                // Elapsed time since the first app open, in milliseconds; with no stored
                // first-open time the default is "now", so the value is about 0.
                long firstTime = SharedPreferencesUtil.getLong("pref_first_open_time", System.currentTimeMillis());
                firstTimeOpen.putString("total_time", (System.currentTimeMillis() - firstTime) + "");
                int subsCounts = SharedPreferencesUtil.getInt("pref_show_subs_page_count", 0);
                firstTimeOpen.putString("total_times", subsCounts + "");
                EventLogger.logEvent(this, "subs_successfully", firstTimeOpen);
                EventLogger.logFbEvent(this, "fb_mobile_level_achieved", null);
                // Closes the paywall after a successful purchase that the user started.
                finish();
            }
        } else {
            SharedPreferencesUtil.putString("pref_subs_content", "");
            SharedPreferencesUtil.putString("pref_subs_order_id", "");
            SharedPreferencesUtil.putString("pref_subs_product_id", "");
            SharedPreferencesUtil.putString("pref_subs_purchase_token", "");
            SharedPreferencesUtil.putLong("pref_subs_purchase_time", 0);
        }
    }

    /**
     * Error toasts appear only after the user has tapped a plan, so a failing background query
     * stays silent; response codes not listed are ignored.
     */
    @Override
    public void onBillingError(int responseCode) {
        switch (responseCode) {
            case BillingResponse.ERROR:
                if (mIsSubsSucceed) {
                    ToastCompat.makeText(this, getResources().getString(R.string.text_subs_error_msg), Toast.LENGTH_SHORT).show();
                }
                break;
            case BillingResponse.SERVICE_UNAVAILABLE:
                if (mIsSubsSucceed) {
                    ToastCompat.makeText(this, getResources().getString(R.string.text_subs_error_msg), Toast.LENGTH_SHORT).show();
                }
                break;
            case BillingResponse.BILLING_UNAVAILABLE:
                if (mIsSubsSucceed) {
                    ToastCompat.makeText(this, getResources().getString(R.string.text_subs_error_msg), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a shake on translationX and restarts it from its own end listener, so it runs until
     * onPause cancels it after removing that listener.
     */
    private AnimatorSet notifyToUserWithAnimation(final Object view) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Keyframes swing 25 px each way, then 15, then 6, and come back to 0, so the motion fades
        // out and ends where it started.
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("translationX", 0, 25, -25, 15, -15, 6, -6, 0);

        animatorSet.playTogether(ObjectAnimator.ofPropertyValuesHolder(view, holder));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animatorSet.start();
            }
        });
        // Each cycle lasts 1000 ms after a 500 ms delay; the delay is applied on every restart, so
        // a shake begins about every 1.5 s.
        animatorSet.setDuration(1000);
        animatorSet.setStartDelay(500);
        animatorSet.start();

        return animatorSet;
    }

    /**
     * Logs the click events for the chosen plan, arms mIsSubsSucceed, and starts the billing flow
     * for "crp_1_years" or "crp_1_week", passing any other owned plan so it can be replaced.
     */
    private void requestSubs() {
        if (mSubsType == 0) {
            if ("initiative".equals(mFromWhere)) {
                EventLogger.logEvent(SubscriptionActivity.this, "subs_page_show_yearly_click");
            } else if ("vipCenter".equals(mFromWhere)) {
                EventLogger.logEvent(SubscriptionActivity.this, "subs_vip_center_yearly_click");
            } else if ("subsBanner".equals(mFromWhere)) {
                EventLogger.logEvent(SubscriptionActivity.this, "subs_banner_button_yearly_click");
            } else if ("dial".equals(mFromWhere)) {
                EventLogger.logEvent(SubscriptionActivity.this, "dial_subs_show_yearly_click");
            }
            EventLogger.logEvent(SubscriptionActivity.this, "subs_yearly_click");
            Adjust.trackEvent(new AdjustEvent("5daxa5"));
            mIsSubsSucceed = true;
            // Only a monthly, three-month or weekly SKU counts as an old plan here; for example
            // mSku "crp_3_month" gives oldSkus ["crp_3_month"], while "crp_one_year" gives none.
            String currentSkuId = "";
            if ("crp_one_month".equals(mSku)) {
                currentSkuId = "crp_one_month";
            } else if ("crp_3_month".equals(mSku)) {
                currentSkuId = "crp_3_month";
            } else if ("crp_1_week".equals(mSku)) {
                currentSkuId = "crp_1_week";
            }
            ArrayList<String> oldSkus = new ArrayList<String>();
            oldSkus.clear();
            if (!TextUtils.isEmpty(currentSkuId)) {
                oldSkus.add(currentSkuId);
            }
            try {
                if (mBillingManager != null && !TextUtils.isEmpty("crp_1_years")) {
                    // With an old SKU the overload that takes the old-SKU list is used; with an
                    // empty list the plain purchase overload is called.
                    if (!oldSkus.isEmpty()) {
                        mBillingManager.initiatePurchaseFlow("crp_1_years", oldSkus, BillingClient.SkuType.SUBS);
                    } else {
                        mBillingManager.initiatePurchaseFlow("crp_1_years", BillingClient.SkuType.SUBS);
                    }
                }
            }catch (Exception e){
                // Any exception from starting the flow is printed and dropped, so the page stays
                // open with mIsSubsSucceed already set.
                e.printStackTrace();
            }
        } else if (mSubsType == 1) {
            if ("initiative".equals(mFromWhere)) {
                EventLogger.logEvent(SubscriptionActivity.this, "subs_page_show_weekly_click");
            } else if ("vipCenter".equals(mFromWhere)) {
                EventLogger.logEvent(SubscriptionActivity.this, "subs_vip_center_weekly_click");
            } else if ("subsBanner".equals(mFromWhere)) {
                EventLogger.logEvent(SubscriptionActivity.this, "subs_banner_button_weekly_click");
            } else if ("dial".equals(mFromWhere)) {
                EventLogger.logEvent(SubscriptionActivity.this, "dial_subs_show_weekly_click");
            }
            EventLogger.logEvent(SubscriptionActivity.this, "subs_1week_click");
            Adjust.trackEvent(new AdjustEvent("kgmzfr"));
            mIsSubsSucceed = true;
            // Same logic as the yearly branch, except the yearly SKU "crp_1_years" can be the one
            // replaced and the weekly SKU cannot.
            String currentSkuId = "";
            if ("crp_one_month".equals(mSku)) {
                currentSkuId = "crp_one_month";
            } else if ("crp_1_years".equals(mSku)) {
                currentSkuId = "crp_1_years";
            } else if ("crp_3_month".equals(mSku)) {
                currentSkuId = "crp_3_month";
            }
            ArrayList<String> oldSkus = new ArrayList<String>();
            oldSkus.clear();
            if (!TextUtils.isEmpty(currentSkuId)) {
                oldSkus.add(currentSkuId);
            }
            try {
                if (mBillingManager != null && !TextUtils.isEmpty("crp_1_week")) {
                    if (!oldSkus.isEmpty()) {
                        // For example mSku "crp_1_years" sends ["crp_1_years"] as the old SKU
                        // list, while an empty mSku uses the plain overload below.
                        mBillingManager.initiatePurchaseFlow("crp_1_week", oldSkus, BillingClient.SkuType.SUBS);
                    } else {
                        mBillingManager.initiatePurchaseFlow("crp_1_week", BillingClient.SkuType.SUBS);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
