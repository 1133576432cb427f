/*
 * Shows a dialog-style screen that resends a stored subscription purchase to the server to sync
 * its status. It opens on a tip layout. Tapping OK switches to a spinning loading layout and posts
 * the saved order id, product id, purchase token and time, signed with MD5 digests, to
 * Setting.NET_GET_SUBSCRIBE_API on an IO thread. Results return on the main thread, where the
 * server's valid flag is saved to preferences. Some result codes finish the screen, and failures
 * retry up to three times before finishing. Back is ignored, so only these paths close it.
 */
package call.recorder.phone.recording.guide;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.entity.SubscriptionInfo;
import call.recorder.phone.recording.entity.SubscriptionInfos;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.Logger;
import call.recorder.phone.recording.utility.Setting;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;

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

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 订阅状态同步提示界面
 */
public class SyncTipsActivity extends Activity {

    private TextView mOkBtn;
    private ImageView mVerifyingLoadingImg;
    private Animation mRotateAnimation;
    private LinearLayout mLoadingSyncLayout;
    private LinearLayout mDialogTipsLayout;

    /**
     * Counts retries made so far. It is shared by all OK taps of this instance and never reset, so
     * once it reaches 3 the next failure finishes the screen.
     */
    private int mRetryTimes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sync_tips);

        EventLogger.logEvent(SyncTipsActivity.this, "sync_dialog_show");

        mDialogTipsLayout = (LinearLayout) findViewById(R.id.dialog_tips_layout);
        mLoadingSyncLayout = (LinearLayout) findViewById(R.id.loading_sync_layout);
        mVerifyingLoadingImg = (ImageView) findViewById(R.id.iv_syncing);
        // Loaded once here and reused every time the spinner starts.
        mRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_center_rotate_anim);

        mOkBtn = (TextView) findViewById(R.id.ok);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.logEvent(SyncTipsActivity.this, "sync_dialog_try");
                showLoadingSyncLayout();
                requestApi();
            }
        });

        // The screen starts on the tip layout; the loading layout appears only after OK is tapped.
        showDialogTipsLayout();


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the spinner's rotation when the activity is destroyed.
        verifyingLoadingStop();

    }

    /**
     * Empty and without super, so the Back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Exactly one of the two layouts is visible at any time; this method and showLoadingSyncLayout
     * switch between them.
     */
    private void showDialogTipsLayout() {

        mDialogTipsLayout.setVisibility(View.VISIBLE);
        mLoadingSyncLayout.setVisibility(View.GONE);
    }

    private void showLoadingSyncLayout() {

        mDialogTipsLayout.setVisibility(View.GONE);
        mLoadingSyncLayout.setVisibility(View.VISIBLE);
        verifyingLoadingStart();

    }

    private void verifyingLoadingStart() {

        if (mVerifyingLoadingImg != null) {
            // startAnimation runs the rotation immediately, and verifyingLoadingStop later clears
            // it.
            mVerifyingLoadingImg.setAnimation(mRotateAnimation);
            mVerifyingLoadingImg.startAnimation(mRotateAnimation);
        }

    }

    private void verifyingLoadingStop() {

        if (mVerifyingLoadingImg != null) {
            mVerifyingLoadingImg.clearAnimation();
        }

    }

    private void requestApi() {

        // Read fresh on every call, so a retry sends whatever is stored at that moment. The
        // defaults are empty strings and 0.
        String orderId = SharedPreferencesUtil.getString("pref_subs_order_id", "");
        String productId = SharedPreferencesUtil.getString("pref_subs_product_id", "");
        String purchaseToken = SharedPreferencesUtil.getString("pref_subs_purchase_token", "");
        long purchaseTime = SharedPreferencesUtil.getLong("pref_subs_purchase_time", 0);

        // All three strings must be non-empty to send a request. Otherwise nothing is sent and no
        // retry is counted. purchaseTime is not checked, so 0 is sent as-is.
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(purchaseToken)) {

            return;

        }

        getSubsStatusFromNet(orderId, productId, purchaseToken, purchaseTime);


    }

    private void retryGetSubsStatusFromNet() {

        Logger.e("| NET_GET_SUBSCRIBE_API retryGetSubsStatusFromNet ");
        EventLogger.logEvent(SyncTipsActivity.this, "subs_api_fail");

        // Allows three retries. The counter goes 0→1, 1→2 and 2→3 with a new request each time,
        // and at 3 the screen finishes, so one instance makes at most four requests.
        if (mRetryTimes < 3) {
            mRetryTimes++;
            requestApi();
        } else {

            finish();

        }

    }

    /**
     * 从服务器获取自己之前是否购买过
     *
     * @param orderId
     * @param productId
     * @param purchaseToken
     * @param purchaseTime
     */
    private void getSubsStatusFromNet(String orderId, String productId, String purchaseToken, long purchaseTime) {

        Logger.e("| NET_GET_SUBSCRIBE_API start ");
        EventLogger.logEvent(SyncTipsActivity.this, "start_subs_api");

        // Computed on the calling thread and captured as finals by the request body below.
        final String areaCode = Utils.getDeviceAreaCode(SyncTipsActivity.this);
        final String deviceId = Utils.getDeviceId(SyncTipsActivity.this);

        Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Response> emitter) throws Exception {

                // The timestamp is taken inside subscribe, so every attempt, including retries,
                // gets a new timestamp and therefore a new randKey.
                String timestamp = Utils.getCurrentDate();
                // randKey is the MD5 of areaCode + deviceId + timestamp + the key returned by
                // CipherUtils.getCipherKeyFromJNI(). It is sent as the Randkey header next to the
                // same timestamp in the Timestamp header.
                String randKey = Utils.translateMd5(
                        areaCode + deviceId + timestamp + CipherUtils.getCipherKeyFromJNI());
                // The digest joins the form values in a fixed order that differs from the
                // form-field order, followed by the literal "device" and the same key. Changing
                // any value or the order changes the digest.
                String md5 = Utils.translateMd5(
                        areaCode + deviceId + orderId + getPackageName() + productId + purchaseTime + purchaseToken
                                + "device" + CipherUtils.getCipherKeyFromJNI());

                FormBody.Builder builder = new FormBody.Builder();
                builder.add("area", areaCode);
                builder.add("num", deviceId);
                builder.add("packageName", getPackageName());
                builder.add("orderId", orderId);
                builder.add("productId", productId);
                builder.add("purchaseToken", purchaseToken);
                builder.add("puchaseTime", String.valueOf(purchaseTime));
                builder.add("type", "device");
                builder.add("md5", md5);
                FormBody body = builder.build();

                // The Uid header is areaCode and deviceId joined with no separator, the same
                // prefix that starts both digests.
                Request request = new Request.Builder()
                        .url(Setting.NET_GET_SUBSCRIBE_API)
                        .post(body)
                        .addHeader("Uid", areaCode + deviceId)
                        .addHeader("Timestamp", timestamp)
                        .addHeader("Randkey", randKey)
                        .build();


                // A new pool and client are built for every attempt. The pool keeps up to 20 idle
                // connections alive for 20 minutes.
                ConnectionPool pool = new ConnectionPool(20, 20, TimeUnit.MINUTES);

                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectionPool(pool)
                        .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                        .readTimeout(30000L, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true)
                        .build();

                // Blocks the IO thread until a response arrives or a 30-second connect or read
                // timeout passes. A thrown exception reaches the error consumer below, which
                // retries.
                Response response = client.newCall(request).execute();

                // Emits the response once; completion is never signaled, and only onNext and
                // onError are handled downstream.
                emitter.onNext(response);
            }
        }).map(new Function<Response, SubscriptionInfos>() {
            @Override
            public SubscriptionInfos apply(@NonNull Response response) throws Exception {
                // A non-2xx status yields null. Otherwise the body is read fully as a string and
                // parsed by Gson into SubscriptionInfos.
                if (response.isSuccessful() == false) {
                    return null;
                }
                ResponseBody body = response.body();
                if (null != body) {
                    String r = body.string();
                    Gson gson = new Gson();
                    return gson.fromJson(r, SubscriptionInfos.class);
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<SubscriptionInfos>() {
                    @Override
                    public void accept(@NonNull SubscriptionInfos subscriptionInfos) throws Exception {
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SubscriptionInfos>() {
                    @Override
                    public void accept(@NonNull SubscriptionInfos infos) throws Exception {
                        if (infos == null) {
                            return;
                        }
                        // Any exception in this block, for example a null result or a parse
                        // failure, ends handling with no retry and no finish. The loading layout
                        // then stays visible.
                        try {
                            // ret is compared as the string "200"; any other value, including
                            // null, triggers a retry.
                            if (!"200".equals(infos.getRet())) {
                                retryGetSubsStatusFromNet();
                                return;
                            }
                            // The result is a nested JSON object, parsed a second time into
                            // SubscriptionInfo.
                            JsonObject object = infos.getResult();
                            Gson gson = new Gson();
                            SubscriptionInfo info = gson.fromJson(object, SubscriptionInfo.class);

                            // The valid flag is stored before the code is checked, so it is saved
                            // whatever code follows.
                            SharedPreferencesUtil.putBoolean("pref_server_sub_valid", info.valid);
                            // Code 40201 triggers a retry, and codes 200 and 10209 finish the
                            // screen. Any other code leaves the loading layout showing with
                            // nothing further scheduled.
                            if (info.code == 40201) {

                                retryGetSubsStatusFromNet();
                            }

                            if (info.code == 200) {

                                Logger.e("| NET_GET_SUBSCRIBE_API succeed ");
                                EventLogger.logEvent(SyncTipsActivity.this, "subs_api_succeed");
                                finish();
                            }

                            if (info.code == 10209) {

                                Logger.e("| NET_GET_SUBSCRIBE_API succeed ");
                                EventLogger.logEvent(SyncTipsActivity.this, "subs_api_succeed");
                                finish();

                            }
                        } catch (Exception e) {

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Request failures and errors from the map step both count as one retry.
                        retryGetSubsStatusFromNet();
                    }
                });

    }


}
