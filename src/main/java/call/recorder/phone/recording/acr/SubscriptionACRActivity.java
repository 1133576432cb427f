/*
 * Runs a paywall screen that offers a weekly and a yearly subscription through a BillingManager
 * and closes after a purchase it started succeeds. Each plan button starts a purchase flow. When
 * the app already holds the other plan, that plan's SKU goes along with the request.
 * BillingManager reports back through onPurchasesUpdated and onBillingError on this activity, and
 * those callbacks read the shared flags to decide whether to store the plan, log, toast or finish.
 * onResume re-queries purchases and starts a looping shake on the yearly button; onPause stops it
 * and onDestroy releases the billing manager.
 */
package call.recorder.phone.recording.acr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.billing.util.BillingManager;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

public class SubscriptionACRActivity extends AppCompatActivity implements BillingManager.BillingUpdatesListener {

    private BillingManager mBillingManager;
    private LinearLayout mSubsOneWeekBtn;
    private RelativeLayout mSubsOneYearBtn;
    private ImageView mSkipBtn;

    /**
     * SKU of the last active plan that onPurchasesUpdated matched. It stays empty until a match
     * arrives, and the buttons read it to decide whether to pass the other plan along.
     */
    private String mSku = "";
    private boolean mIsSubs;
    /**
     * Becomes true when either plan button is tapped, before any result is known. It gates the
     * toasts, event logging and finish() in the callbacks, so purchases found only by the onResume
     * query never close the screen.
     */
    private boolean mIsSubsSucceed = false;
    /**
     * Held so that onPause can stop the looping shake started in onResume.
     */
    private AnimatorSet mSubsOneYearAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_acr);
        // The activity passes itself as the BillingUpdatesListener, so purchase and error results
        // come back to the callbacks below.
        mBillingManager = new BillingManager(this, this);
        mSubsOneWeekBtn = (LinearLayout) findViewById(R.id.subs_one_week_layout);
        mSubsOneYearBtn = (RelativeLayout) findViewById(R.id.relative_subs_one_year);
        mSubsOneYearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsSubsSucceed = true;
                String sku = "";
                // For example, if the user already has the weekly plan (mSku is "acr_1_week"), the
                // list becomes ["acr_1_week"] and the four-argument overload is used. Otherwise
                // the list stays empty and the shorter overload runs.
                if ("acr_1_week".equals(mSku)) {
                    sku = "acr_1_week";
                }
                ArrayList<String> skuList = new ArrayList<String>();
                skuList.clear();
                if (!TextUtils.isEmpty(sku)) {
                    skuList.add(sku);
                }
                try {
                    if (mBillingManager != null && !TextUtils.isEmpty("acr_1_year")) {
                        if (!skuList.isEmpty()) {
                            mBillingManager.initiatePurchaseFlow("acr_1_year", skuList, BillingClient.SkuType.SUBS);
                        } else {
                            mBillingManager.initiatePurchaseFlow("acr_1_year", BillingClient.SkuType.SUBS);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from starting the flow are only printed, so a failed start shows
                    // nothing to the user, although mIsSubsSucceed is already true.
                    e.printStackTrace();
                }
            }
        });
        mSubsOneWeekBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsSubsSucceed = true;
                String sku = "";
                // Mirror of the yearly button. When the current plan is yearly, its SKU is passed
                // along with the weekly request.
                if ("acr_1_year".equals(mSku)) {
                    sku = "acr_1_year";
                }
                ArrayList<String> skuList = new ArrayList<String>();
                skuList.clear();
                if (!TextUtils.isEmpty(sku)) {
                    skuList.add(sku);
                }
                try {
                    if (mBillingManager != null && !TextUtils.isEmpty("acr_1_week")) {
                        if (!skuList.isEmpty()) {
                            mBillingManager.initiatePurchaseFlow("acr_1_week", skuList, BillingClient.SkuType.SUBS);
                        } else {
                            mBillingManager.initiatePurchaseFlow("acr_1_week", BillingClient.SkuType.SUBS);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mSkipBtn = (ImageView) findViewById(R.id.iv_skip);
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query runs only once the billing client reports OK; before setup finishes, onResume
        // skips it.
        if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponse.OK) {
            mBillingManager.queryPurchases();
        }
        if (null != mSubsOneYearBtn) {
            // A new looping AnimatorSet is created on every resume, and the previous one was
            // cancelled in onPause.
            mSubsOneYearAnim = notifyToUserWithAnimation(mSubsOneYearBtn);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mSubsOneYearAnim && null != mSubsOneYearBtn) {
            mSubsOneYearBtn.clearAnimation();
            // Listeners are removed before cancel() because cancel() also fires onAnimationEnd,
            // and the listener there would call start() again.
            mSubsOneYearAnim.removeAllListeners();
            mSubsOneYearAnim.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    @Override
    public void onBillingClientSetupFinished() {

    }

    @Override
    public void onConsumeFinished(String token, int result) {

    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // When several purchases match, the last one in the list wins. For example, [acr_1_week,
        // acr_1_year] leaves mSku as "acr_1_year".
        if (purchases != null && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                String sku = purchase.getSku();
                // A purchase with any other SKU is ignored. If the list is non-empty but has
                // neither plan, mIsSubs keeps whatever value it had before.
                if (sku.equals("acr_1_year")
                        || sku.equals("acr_1_week")) {
                    mIsSubs = true;
                    mSku = sku;
                }
            }
        } else {
            mIsSubs = false;
        }
        if (mIsSubs) {
            // The matched SKU is saved under "pref_acr_subs_content" on every update, including
            // ones from the onResume query, while the empty-list branch clears it to "".
            SharedPreferencesUtil.putString("pref_acr_subs_content", mSku);
            // Only a purchase started from this screen logs the try event, shows the success toast
            // and closes the activity.
            if (mIsSubsSucceed) {
                if ("acr_1_year".equals(mSku)) {
                    EventLogger.logEvent(this, "acr_yearly_try");
                } else if ("acr_1_week".equals(mSku)) {
                    EventLogger.logEvent(this, "acr_weekly_try");
                }
                ToastCompat.makeText(this, this.getResources().getString(R.string.text_subs_succeed), Toast.LENGTH_SHORT)
                        .show();
                this.finish();
            }
        } else {
            SharedPreferencesUtil.putString("pref_acr_subs_content", "");
        }
    }

    @Override
    public void onBillingError(int responseCode) {
        // Only SERVICE_UNAVAILABLE, BILLING_UNAVAILABLE and ERROR show a message, and only after a
        // plan button was tapped. Every other code, including USER_CANCELED, is silently ignored.
        switch (responseCode) {
        case BillingResponse.OK:
            break;
        case BillingResponse.USER_CANCELED:
            break;
        case BillingResponse.SERVICE_UNAVAILABLE:
            if (mIsSubsSucceed) {
                ToastCompat
                        .makeText(this, this.getResources().getString(R.string.text_subs_error_msg), Toast.LENGTH_SHORT)
                        .show();
            }
            break;
        case BillingResponse.BILLING_UNAVAILABLE:
            if (mIsSubsSucceed) {
                ToastCompat
                        .makeText(this, this.getResources().getString(R.string.text_subs_error_msg), Toast.LENGTH_SHORT)
                        .show();
            }
            break;
        case BillingResponse.ITEM_UNAVAILABLE:
            break;
        case BillingResponse.DEVELOPER_ERROR:
            break;
        case BillingResponse.ERROR:
            if (mIsSubsSucceed) {
                ToastCompat
                        .makeText(this, this.getResources().getString(R.string.text_subs_error_msg), Toast.LENGTH_SHORT)
                        .show();
            }
            break;
        case BillingResponse.ITEM_ALREADY_OWNED:
            break;
        case BillingResponse.ITEM_NOT_OWNED:
            break;
        default:
            break;
        }

    }

    /**
     * Builds a horizontal shake: translationX steps through 0, 25, -25, 15, -15, 6, -6, 0 pixels
     * over 1000 ms, after a 500 ms start delay.
     */
    private AnimatorSet notifyToUserWithAnimation(final Object target) {
        final AnimatorSet animatorSet = new AnimatorSet();
        Animator shakeAnim = ObjectAnimator.ofFloat(target, "translationX",
                new float[] {0.0F, 25.0F, -25.0F, 15.0F, -15.0F, 6.0F, -6.0F, 0.0F});
        animatorSet.playTogether(new Animator[] {shakeAnim});
        animatorSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restarting from onAnimationEnd makes the shake loop forever, with the start
                // delay leaving a pause between rounds, until onPause removes this listener.
                animatorSet.start();
            }
        });
        animatorSet.setDuration(1000L);
        animatorSet.setStartDelay(500);
        animatorSet.start();
        return animatorSet;
    }

}
