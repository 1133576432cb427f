/*
 * Shows the current user's subscription status and sends users without a recognised subscription
 * to SubscriptionActivity. A BillingManager created in onCreate reports purchases back through
 * onPurchasesUpdated, and each resume asks it to query purchases again. When a purchase with a
 * known subscription SKU is found, its details are written to SharedPreferences and posted to a
 * server. The server's reply then either fills in the expiry date or closes this screen. The
 * subscription fields hold the latest purchase result shared between the billing callback and the
 * network request.
 */
package call.recorder.phone.recording.billing;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.billing.util.BillingConstants;
import call.recorder.phone.recording.billing.util.BillingManager;
import call.recorder.phone.recording.entity.SubscriptionInfo;
import call.recorder.phone.recording.entity.SubscriptionInfos;
import call.recorder.phone.recording.utility.Setting;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cipher.CipherUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Registers itself as the BillingManager's update listener, so purchase results arrive through the
 * overridden callbacks below.
 */
public class SubscriptionDetailActivity extends AppCompatActivity implements BillingManager.BillingUpdatesListener{

    private Toolbar mToolbar;

    private BillingManager mBillingManager;

    private TextView mAgreementTv;
    private TextView mExpireTimeTv;

    /**
     * Set to true once a known subscription SKU is seen; only an empty or null purchase list sets
     * it back to false.
     */
    private boolean mIsSubs;
    /**
     * Empty until a matching purchase is found, and then written to the "pref_subs_content" and
     * "pref_subs_product_id" preferences.
     */
    private String  mSku = "";

    /**
     * Purchase whose order ID, token and time are stored and sent to the server.
     */
    private Purchase mPurchase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_detail);

        initToolBar();

        // This activity is passed both as the context and as the BillingUpdatesListener that
        // receives purchase results.
        mBillingManager = new BillingManager(this, this);

        mAgreementTv = (TextView)findViewById(R.id.tv_subs_agreement);
        mAgreementTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showDialog(SubscriptionDetailActivity.this,
                        getResources().getString(R.string.text_subs_agreement),
                        getResources().getString(R.string.text_subs_agreement_content));
            }
        });

        mExpireTimeTv = (TextView)findViewById(R.id.tv_expire_time);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Purchases are queried only when the billing client reports OK, and again on every
        // resume, so returning to the screen refreshes the status.
        if (null != mBillingManager && mBillingManager.getBillingClientResponseCode()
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
        // Releases the billing connection; the null check covers a destroy that happens before
        // onCreate assigned the manager.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
    }

    /**
     * Setup completion, consume results and billing errors are received but do nothing on this
     * screen.
     */
    @Override
    public void onBillingClientSetupFinished() {

    }

    @Override
    public void onConsumeFinished(String token, int result) {

    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {

        // A null list and an empty list are treated the same: no subscription.
        if (null != purchases && !purchases.isEmpty()) {
            int length = purchases.size();
            for (int i = 0; i < length; ++i) {
                String skuId = purchases.get(i).getSku();
                // Only these subscription SKUs count. If several purchases match, the loop keeps
                // the last one, so mSku and mPurchase come from the highest index.
                if (skuId.equals(BillingConstants.SKU_THREE_MONTHLY)
                        || skuId.equals(BillingConstants.SKU_ONE_WEEK)
                        || skuId.equals(BillingConstants.SKU_ONE_YEARLY)
                        || skuId.equals(BillingConstants.SKU_OLD_ONE_YEARLY)
                        || skuId.equals(BillingConstants.SKU_OLD_1_YEARLY)
                        || skuId.equals(BillingConstants.SKU_OLD_ONE_WEEK)
                        || skuId.equals(BillingConstants.SKU_OLD_ONE_MONTHLY)
                        || skuId.equals(BillingConstants.SKU_ONE_MONTHLY)
                        ) {
                    mIsSubs = true;
                    mSku = skuId;
                    mPurchase = purchases.get(i);
                }
            }
        } else {
            // With no purchases, control reaches the else branch below: the stored details are
            // cleared and the screen leaves.
            mIsSubs = false;
        }

        if(mIsSubs) {
            SharedPreferencesUtil.putString("pref_subs_content", mSku);
            // The SKU is saved even without a purchase object, but order details and the server
            // check need mPurchase.
            if (mPurchase != null) {
                SharedPreferencesUtil.putString("pref_subs_order_id", mPurchase.getOrderId());
                SharedPreferencesUtil.putString("pref_subs_product_id", mSku);
                SharedPreferencesUtil.putString("pref_subs_purchase_token", mPurchase.getPurchaseToken());
                SharedPreferencesUtil.putLong("pref_subs_purchase_time", mPurchase.getPurchaseTime());
                getSubsStatusFromNet(mPurchase);
            }
        } else {
            // Clears each stored field, using an empty string for text and 0 for the time, so
            // later reads see no subscription.
            SharedPreferencesUtil.putString("pref_subs_content", "");
            SharedPreferencesUtil.putString("pref_subs_order_id", "");
            SharedPreferencesUtil.putString("pref_subs_product_id", "");
            SharedPreferencesUtil.putString("pref_subs_purchase_token", "");
            SharedPreferencesUtil.putLong("pref_subs_purchase_time", 0L);
            // The "vipCenter" extra tells SubscriptionActivity where the user came from; finish()
            // removes this screen from the back stack.
            startActivity(new Intent(this, SubscriptionActivity.class).putExtra("fromWhere", "vipCenter"));
            finish();
        }
    }

    @Override
    public void onBillingError(int errorCode) {
    }

    /**
     * The toolbar's back arrow closes the activity instead of using the default up navigation.
     */
    private void initToolBar(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getResources().getString(R.string.text_vip_title));
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_nav_back));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Posts the purchase to the subscription API and acts on the reply on the main thread. A valid
     * reply shows the expiry date, and an invalid one sends the user to SubscriptionActivity.
     */
    private void getSubsStatusFromNet(final Purchase purchase) {
        if (purchase == null) {
            return;
        }

        // Read on the calling thread and captured as final so the background subscriber can use
        // them.
        final String area = Utils.getDeviceAreaCode(this);
        final String number = Utils.getDeviceId(this);

        Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Response> e) throws Exception {
                // The same timestamp is used in randKey and in the Timestamp header, so the two
                // values agree.
                String dateTime = Utils.getCurrentDate();
                // randKey is the MD5 of area, device ID, timestamp and the key from CipherUtils,
                // joined in that order. Changing the order changes the hash.
                String randKey = Utils.translateMd5(area + number + dateTime + CipherUtils.getCipherKeyFromJNI());
                // The md5 form field hashes the purchase fields in this exact order, followed by
                // the literal "device" and the key, and it matches the values sent in the form.
                String postMd5 = Utils.translateMd5(area + number + purchase.getOrderId() + getPackageName() +
                        purchase.getSku() + String.valueOf(purchase.getPurchaseTime()) +
                        purchase.getPurchaseToken() + "device" + CipherUtils.getCipherKeyFromJNI());

                // Field names, including "puchaseTime", are sent as written; the server reads
                // these keys.
                RequestBody body = new FormBody.Builder()
                        .add("area", area)
                        .add("num", number)
                        .add("packageName", getPackageName())
                        .add("orderId", purchase.getOrderId())
                        .add("productId", purchase.getSku())
                        .add("purchaseToken", purchase.getPurchaseToken())
                        .add("puchaseTime", String.valueOf(purchase.getPurchaseTime()))
                        .add("type", "device")
                        .add("md5", postMd5)
                        .build();

                // The Uid header joins area and device ID with no separator, the same prefix used
                // in both hashes.
                Request request = new Request.Builder()
                        .url(Setting.NET_GET_SUBSCRIBE_API)
                        .post(body)
                        .addHeader("Uid", area + number)
                        .addHeader("Timestamp", dateTime)
                        .addHeader("Randkey", randKey)
                        .build();
                // Allows up to 20 idle connections kept alive for 20 minutes, in a pool built
                // again on each call.
                ConnectionPool pool = new ConnectionPool(20, 20, TimeUnit.MINUTES);
                Response resp = new OkHttpClient()
                        .newBuilder()
                        .connectionPool(pool)
                        .connectTimeout(30000, TimeUnit.MILLISECONDS)
                        .readTimeout(30000, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true)
                        .build()
                        .newCall(request).execute();
                // Emits only one response and never calls onComplete; an exception from execute()
                // reaches the error consumer instead.
                e.onNext(resp);
            }
        }).map(new Function<Response, SubscriptionInfos>() {
            @Override
            public SubscriptionInfos apply(@NonNull Response response) throws Exception {
                // A non-2xx status or a missing body leads to the null return below instead of
                // parsing.
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        Gson gson = new Gson();
                        return gson.fromJson(body.string(), SubscriptionInfos.class);
                    }
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<SubscriptionInfos>() {
            // Runs on the main thread and does nothing with the parsed reply.
            @Override
            public void accept(@NonNull SubscriptionInfos subscriptionInfos) throws Exception {

            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SubscriptionInfos>() {
                    @Override
                    public void accept(@NonNull SubscriptionInfos subscriptionInfos) throws Exception {
                        // The "result" JSON object is parsed a second time into SubscriptionInfo,
                        // which holds the valid flag and the expiry date.
                        JsonObject object = subscriptionInfos.getResult();
                        Gson gson = new Gson();
                        SubscriptionInfo info = gson.fromJson(object, SubscriptionInfo.class);
                        // The server's validity is saved whether it is true or false, so other
                        // code can read the last answer.
                        SharedPreferencesUtil.putBoolean("pref_server_sub_valid", info.valid);
                        if (info.valid) {
                            if (mExpireTimeTv != null && !TextUtils.isEmpty(info.date_expired)) {
                                // Splitting on a space keeps only the text before the first space,
                                // so a "date time" value shows just the date part.
                                String[] tmp = info.date_expired.split(" ");
                                if (tmp.length > 0) {
                                    mExpireTimeTv.setText(getResources()
                                            .getString(R.string.text_vip_expire_time, tmp[0]));
                                }
                            }
                        } else {
                            // An invalid server answer leaves the screen in the same way as having
                            // no purchases, but the locally stored purchase details are kept.
                            startActivity(new Intent(SubscriptionDetailActivity.this, SubscriptionActivity.class)
                                    .putExtra("fromWhere", "vipCenter"));
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Network and parsing failures are ignored, so the screen stays as it is with
                    // no expiry text.
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                });
    }


}
