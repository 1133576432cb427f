/*
 * Builds the "mine" settings screen: a list of rows, each given its icon, title and click action,
 * plus a switch that mirrors the overlay-window permission. Most paid features check the
 * "pref_subs_content" preference first, and send the user to SubscriptionActivity when it is
 * empty. The fragment stays registered on EventBus from onCreate to onDestroy. A login event
 * refreshes the header, re-checks the stored subscription purchase with a server (with up to three
 * retries) and fetches service numbers. The chosen number is written into preferences, and
 * refreshServiceNumDetail displays it. Network calls build their own OkHttp client, run on the io
 * scheduler and deliver results on the main thread.
 */
package call.recorder.phone.recording.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import call.recorder.phone.recording.MainActivity;
import call.recorder.phone.recording.R;
import call.recorder.phone.recording.billing.SubscriptionActivity;
import call.recorder.phone.recording.entity.ServiceNumsInfo;
import call.recorder.phone.recording.entity.ServiceNumsInfos;
import call.recorder.phone.recording.entity.SubscriptionInfo;
import call.recorder.phone.recording.entity.SubscriptionInfos;
import call.recorder.phone.recording.external.util.LinkPhoneNumberUtils;
import call.recorder.phone.recording.floatwindow.FloatWindowManager;
import call.recorder.phone.recording.login.LoginActivity;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.Logger;
import call.recorder.phone.recording.utility.Setting;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;
import call.recorder.phone.recording.utility.eventbus.LoginSuccessEvent;
import call.recorder.phone.recording.utility.eventbus.PurchaseUpdateSucceedEvent;
import call.recorder.phone.recording.utility.eventbus.RequestOnLineDataEvent;

import com.cipher.CipherUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import me.drakeet.support.toast.ToastCompat;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Almost all state lives in SharedPreferencesUtil rather than in fields, so every handler re-reads
 * preferences when it runs instead of caching them.
 */
public class MineFragment extends Fragment {
    /**
     * Each row layout shares the same child ids (iv_logo, tv_title, and on some rows tv_detail,
     * tv_new_tips or red_point), so children are looked up inside the row rather than in the whole
     * view.
     */
    private RelativeLayout mBindNumLayout, mFeedbackLayout, mFaqLayout, mUseInstructionLayout, mAboutLayout, mRateusLayout, mFloatWindowLayout, mServiceNumLayout;
    private TextView mBindNumTitle, mFeedbackTitle, mFaqTitle, mUseInstructionTitle, mAboutTitle, mAboutNew, mRateusTitle,
            mServiceNumTitle, mServiceNumDetail, mLoginName;

    private ImageView mBindNumImg, mFeedbackImg, mFaqImg, mUseInstructionImg, mAboutImg, mRateusImg, mServiceNumImg,
            mBindNumRed;
    private SwitchCompat mFloatWindowSwitchCompat;

    /**
     * Read once per view creation in onCreateView. It decides whether the "new" tip on the About
     * row is shown.
     */
    private boolean hasNewVersion;
    private boolean mIsPurchaseUpdateSucceed;
    private LinearLayout mLoginLayout;
    /**
     * Typed as a plain View because only its children and its click listener are used.
     */
    private View mSettingLayout;

    public MineFragment() {
    }

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate rather than onCreateView ties the subscription to the fragment's
        // lifetime, not the view's. onDestroy undoes it.
        registerEventBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);

        // Must be read before init, because init uses it to set the visibility of mAboutNew.
        hasNewVersion = SharedPreferencesUtil.getBoolean("has_new_version_code", false);
        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the service number and switch state reflect changes made in
        // other screens, such as a login or a purchase.
        refreshServiceNumDetail();
        if (mFloatWindowSwitchCompat != null) {
            // The switch can be tapped only when a subscription content string is stored. This is
            // checked again here because the user may return from SubscriptionActivity after
            // buying.
            if (TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_subs_content", ""))) {
                mFloatWindowSwitchCompat.setClickable(false);
            } else {
                mFloatWindowSwitchCompat.setClickable(true);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without an attached activity, FloatWindowManager and EventLogger have no context to work
        // with, so the result is dropped.
        if (getActivity() == null) {
            return;
        }
        // 1000 / 1001: returning from the overlay permission screens
        if (requestCode == 1000 || requestCode == 1001) {
            // The switch is set from the real permission state, not from what the user tapped.
            // Denying the permission in system settings flips it back to off.
            if (FloatWindowManager.isHoldAlertWindowPermission(getActivity())) {
                if (mFloatWindowSwitchCompat != null) {
                    // setChecked here fires the change listener, but the switch is not pressed, so
                    // openOpsSettings is not called again.
                    mFloatWindowSwitchCompat.setChecked(true);
                }
                EventLogger.logEvent(getActivity(), "permission_overlay_got");
            } else {
                if (mFloatWindowSwitchCompat != null) {
                    mFloatWindowSwitchCompat.setChecked(false);
                }
            }
        }

        // Called last so the fragment framework still gets the result after the overlay handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * subscribe to Purchase Update Succeed Event,
     *
     * @param purchaseUpdateSucceedEvent purchaseUpdateSucceed Event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseUpdateSucceedEvent(PurchaseUpdateSucceedEvent purchaseUpdateSucceedEvent) {
        if (purchaseUpdateSucceedEvent == null) {
            return;
        }
        // Only records that the event arrived.
        mIsPurchaseUpdateSucceed = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent loginSuccessEvent) {
        if (loginSuccessEvent == null) {
            return;
        }

        // A detached fragment cannot reach getResources() or getActivity(), both of which are
        // needed below. Returning early avoids the IllegalStateException that getResources()
        // throws when the fragment is not attached.
        if (getContext() == null) {
            return;
        }

        // The order is: update the header, ask other subscribers for online data, re-validate the
        // purchase, then choose a service number, first from the local list and then from the
        // network.
        refreshBindNumUI();
        EventBus.getDefault().post(new RequestOnLineDataEvent());

        String orderId = SharedPreferencesUtil.getString("pref_subs_order_id", "");
        String productId = SharedPreferencesUtil.getString("pref_subs_product_id", "");
        String purchaseToken = SharedPreferencesUtil.getString("pref_subs_purchase_token", "");
        long purchaseTime = SharedPreferencesUtil.getLong("pref_subs_purchase_time", 0);
        // The purchase is checked only when the order id, product id and token are all non-empty.
        // purchaseTime defaults to 0 and is not checked.
        if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(purchaseToken)) {
            getSubsStatusFromNet(orderId, productId, purchaseToken, purchaseTime);
        }

        String loginArea = SharedPreferencesUtil.getString("pref_login_area", "");
        if (TextUtils.isEmpty(loginArea)) {
            // Without a login area there is nothing to match numbers against, so both the local
            // selection and getServiceNumFromNet are skipped.
            return;
        }
        ArrayList<ServiceNumsInfo> serviceNumsInfoArrayList = Utils.getLocalServiceNum(getActivity());
        // Entries are applied in list order, and each match overwrites both preferences, so the
        // last match wins. For example, with loginArea "+44" and the list [global phone 100, area
        // 44 phone 200], both preferences end as "+200". If the global entry came after the area
        // entry, they would end as "+100".
        for (int i = 0; i < serviceNumsInfoArrayList.size(); i++) {
            ServiceNumsInfo serviceNumsInfo = serviceNumsInfoArrayList.get(i);
            if (serviceNumsInfo != null) {
                if (serviceNumsInfo.region.equals(getResources().getString(R.string.text_global))) {
                    SharedPreferencesUtil.putString("pref_local_service_num", "+" + serviceNumsInfo.phone_number);
                    SharedPreferencesUtil.putString("pref_default_service_num", "+" + serviceNumsInfo.phone_number);
                }
                if (loginArea.equals("+" + serviceNumsInfo.area)) {
                    SharedPreferencesUtil.putString("pref_local_service_num", "+" + serviceNumsInfo.phone_number);
                    SharedPreferencesUtil.putString("pref_default_service_num", "+" + serviceNumsInfo.phone_number);
                }
            }
        }
        getServiceNumFromNet();
        // Shows the locally chosen number at once. getServiceNumFromNet calls this again when its
        // response arrives.
        refreshServiceNumDetail();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears whatever menu items already exist, so this page shows no options menu while the
        // callback runs.
        menu.clear();
    }

    private void registerEventBus() {
        // EventBus throws if the same subscriber registers twice, so the check keeps repeated
        // calls harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        // Guarded the same way, because unregistering an object that is not registered only logs a
        // warning.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Wires every row once per view creation. Fields are assigned in the order later calls need
     * them: refreshBindNumUI needs mLoginName and mBindNumLayout, and refreshServiceNumDetail
     * needs mServiceNumDetail.
     */
    private void init(View view) {
        mLoginLayout = view.findViewById(R.id.login_layout);
        mLoginName = view.findViewById(R.id.iv_login_name);
        mLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Banner click has three outcomes: with no subscription it opens the subscription
                // screen; with a subscription but no bound number it opens login; with a bound
                // number it does nothing.
                if(TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_subs_content",""))){
                    Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                    startActivity(intent);
                }else {

                String bindNum = SharedPreferencesUtil.getString("pref_bind_num", "");
                if (TextUtils.isEmpty(bindNum)) {
                    EventLogger.logEvent(getActivity(), "settings_login_click_banner");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                }
            }
        });

        mBindNumLayout = view.findViewById(R.id.item_bind_num);
        // Runs before the row's icon and red dot are looked up. It only needs mLoginName and
        // mBindNumLayout, which are already set above.
        refreshBindNumUI();

        mBindNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_subs_content",""))){
                    Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                    startActivity(intent);
                }else {
                String bindNum = SharedPreferencesUtil.getString("pref_bind_num", "");
                if (TextUtils.isEmpty(bindNum)) {
                    // The red dot defaults to shown and is switched off for good on the first
                    // click that reaches login. The preference keeps it hidden on later view
                    // creations.
                    if (SharedPreferencesUtil.getBoolean("pref_bind_num_red_show", true)) {
                        SharedPreferencesUtil.putBoolean("pref_bind_num_red_show", false);
                        mBindNumRed.setVisibility(View.GONE);
                    }
                    EventLogger.logEvent(getActivity(), "settings_login_click");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                }
            }
        });
        mBindNumImg = mBindNumLayout.findViewById(R.id.iv_logo);
        mBindNumRed = mBindNumLayout.findViewById(R.id.red_point);
        // Uses the same default of true as the click handler, so a fresh install shows the dot.
        boolean isShowRed = SharedPreferencesUtil.getBoolean("pref_bind_num_red_show", true);
        mBindNumRed.setVisibility(isShowRed ? View.VISIBLE : View.GONE);

        mBindNumImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_login));
        mBindNumTitle = mBindNumLayout.findViewById(R.id.tv_title);
        mBindNumTitle.setText(getResources().getString(R.string.bind_num_title));

        mFeedbackLayout = view.findViewById(R.id.item_feedback);
        mFeedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), HelpSettingRecordingActivity.class));

            }
        });

        mFeedbackImg = mFeedbackLayout.findViewById(R.id.iv_logo);
        mFeedbackImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_feedback));

        mFeedbackTitle = mFeedbackLayout.findViewById(R.id.tv_title);
        mFeedbackTitle.setText(getResources().getString(R.string.feedback));

        mFaqLayout = view.findViewById(R.id.item_faq);
        mFaqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(getActivity(), "faq_click");
                startActivity(new Intent(getActivity(), FAQActivity.class));
            }
        });

        mFaqImg = mFaqLayout.findViewById(R.id.iv_logo);
        mFaqImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_description));

        mFaqTitle = mFaqLayout.findViewById(R.id.tv_title);
        mFaqTitle.setText(getResources().getString(R.string.faq_complete_title));

        mUseInstructionLayout = view.findViewById(R.id.item_use_instruction);
        mUseInstructionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                // The cast assumes the host is MainActivity. The null check above covers only
                // detachment.
                EventLogger.logEvent(getActivity(), "how_to_use_click");
                ((MainActivity) getActivity()).showHowToUsePage();
            }
        });

        mUseInstructionImg = mUseInstructionLayout.findViewById(R.id.iv_logo);
        mUseInstructionImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_question));

        mUseInstructionTitle = mUseInstructionLayout.findViewById(R.id.tv_title);
        mUseInstructionTitle.setText(getResources().getString(R.string.text_use_title));

        mAboutLayout = view.findViewById(R.id.item_about);

        mAboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(getActivity(), "about_click");
                startActivity(new Intent(getActivity(), AboutActivity.class));
            }
        });

        mAboutImg = mAboutLayout.findViewById(R.id.iv_logo);
        mAboutImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_about));

        mAboutTitle = mAboutLayout.findViewById(R.id.tv_title);
        mAboutNew = mAboutLayout.findViewById(R.id.tv_new_tips);
        // INVISIBLE rather than GONE keeps the tip's space in the row, so the title does not shift
        // when the tip appears.
        if (hasNewVersion) {
            mAboutNew.setVisibility(View.VISIBLE);
        } else {
            mAboutNew.setVisibility(View.INVISIBLE);
        }
        mAboutTitle.setText(getResources().getString(R.string.text_about_title));

        mRateusLayout = view.findViewById(R.id.item_rateus);
        mRateusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app's store page through Utils, then logs the tap.
                Utils.searchAppOnPlay(getContext());
                EventLogger.logEvent(getContext(), "setting_rated");
            }
        });

        mRateusImg = mRateusLayout.findViewById(R.id.iv_logo);
        mRateusImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_rateus));

        mRateusTitle = mRateusLayout.findViewById(R.id.tv_title);
        mRateusTitle.setText(getResources().getString(R.string.text_rate));

        mFloatWindowLayout = view.findViewById(R.id.float_window_layout);
        mFloatWindowSwitchCompat = view.findViewById(R.id.float_window_switch);
        // The initial switch state comes from the actual permission. It is not stored anywhere.
        if (FloatWindowManager.isHoldAlertWindowPermission(getActivity())) {
            mFloatWindowSwitchCompat.setChecked(true);
        } else {
            mFloatWindowSwitchCompat.setChecked(false);
        }

        mFloatWindowSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Logged on every change, including the programmatic ones from init and
                // onActivityResult.
                EventLogger.logEvent(getActivity(), "permission_overlay_enable");
                // isPressed is true only while the user is touching the switch. This stops the
                // setChecked calls made in code from reopening the settings screen, whose result
                // returns to onActivityResult.
                if (mFloatWindowSwitchCompat.isPressed()) {
                    Utils.openOpsSettings(MineFragment.this);
                }
            }
        });

        mFloatWindowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row without a subscription opens the subscription screen. With one,
                // it only makes the switch tappable again.
                if(TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_subs_content",""))){
                    Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                    startActivity(intent);
                }else {
                    mFloatWindowSwitchCompat.setClickable(true);
                }
            }
        });
        // Same clickability rule as onResume, applied here because onResume runs after the view
        // already exists.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_subs_content", ""))) {
            mFloatWindowSwitchCompat.setClickable(false);
        } else {
            mFloatWindowSwitchCompat.setClickable(true);
        }


        mServiceNumLayout = view.findViewById(R.id.item_service_num);
        mServiceNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bindNum = SharedPreferencesUtil.getString("pref_bind_num", "");

                // The service number screen needs a bound number. Without one, a toast is shown
                // instead.
                if (TextUtils.isEmpty(bindNum)) {
                    ToastCompat.makeText(getActivity(), getResources().getString(R.string.text_login_tips), Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(getActivity(), ServiceNumActivity.class));
                }
            }
        });

        mServiceNumImg = mServiceNumLayout.findViewById(R.id.iv_logo);
        mServiceNumImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_doc));

        mServiceNumTitle = mServiceNumLayout.findViewById(R.id.tv_title);
        mServiceNumDetail = mServiceNumLayout.findViewById(R.id.tv_detail);
        mServiceNumTitle.setText(getResources().getString(R.string.text_service_num_title));

        // Fills the detail text straight away, so the row does not appear empty until the first
        // resume.
        refreshServiceNumDetail();
        mSettingLayout = view.findViewById(R.id.item_setting);
        ImageView imageView = mSettingLayout.findViewById(R.id.iv_logo);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_setting));
        TextView title = mSettingLayout.findViewById(R.id.tv_title);
        title.setText(getString(R.string.mine_recording_setting));
        mSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(getActivity(), "setting_click");
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
        });
    }

    /**
     * Shared by every call of getSubsStatusFromNet in this fragment instance.
     * retryGetSubsStatusFromNet checks and increments it.
     */
    private int mRetryTimes = 0;

    /**
     * Sends the stored purchase to the subscription endpoint and stores the returned valid flag. A
     * non-"200" ret, a result code of 40201, or any network or parse error leads to
     * retryGetSubsStatusFromNet.
     */
    private void getSubsStatusFromNet(String orderId, String productId, String purchaseToken, long purchaseTime) {
        Logger.e("| NET_GET_SUBSCRIBE_API start ");

        EventLogger.logEvent(getActivity(), "start_subs_api");


        // Read on the calling main thread before the observable starts. The subscribe body below
        // runs on an io thread.
        final String area = Utils.getDeviceAreaCode(getActivity());
        final String deviceId = Utils.getDeviceId(getContext());
        Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Response> e) throws Exception {
                // The same date value is used both in randKey and in the Timestamp header, so both
                // are computed from one reading.
                String date = Utils.getCurrentDate();
                // Each hash is an MD5 over fields joined in a fixed order with the native key
                // appended. Reordering or adding a field changes the result.
                String randKey = Utils.translateMd5(area + deviceId + date + CipherUtils.getCipherKeyFromJNI());
                // Also calls getActivity() on the io thread. If the fragment is detached by then,
                // this throws, and the error path retries.
                String md5 = Utils.translateMd5(area + deviceId + orderId + getActivity().getPackageName() + productId + String.valueOf(purchaseTime) + purchaseToken + "device" + CipherUtils.getCipherKeyFromJNI());
                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                formBodyBuilder.add("area", area);
                formBodyBuilder.add("num", deviceId);
                formBodyBuilder.add("packageName", getActivity().getPackageName());
                formBodyBuilder.add("orderId", orderId);
                formBodyBuilder.add("productId", productId);
                formBodyBuilder.add("purchaseToken", purchaseToken);
                formBodyBuilder.add("puchaseTime", String.valueOf(purchaseTime));
                formBodyBuilder.add("type", "device");
                formBodyBuilder.add("md5", md5);
                FormBody formBody = formBodyBuilder.build();
                Request loginRequest = new Request.Builder().url(Setting.NET_GET_SUBSCRIBE_API).post(formBody).addHeader("Uid", area + deviceId).addHeader("Timestamp", date).addHeader("Randkey", randKey).build();
                // A new connection pool and client are built for every call, with no state shared
                // between requests. Timeouts are 30 s for both connect and read.
                ConnectionPool connectionPool = new ConnectionPool(20, 20, TimeUnit.MINUTES);
                OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectionPool(connectionPool).connectTimeout(30000, TimeUnit.MILLISECONDS).readTimeout(30000, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true).build();
                // A blocking call is acceptable here because subscribeOn(Schedulers.io()) moves
                // this body off the main thread. IO exceptions go to the error consumer.
                Response response = okHttpClient.newCall(loginRequest).execute();
                // Emits one response and never calls onComplete. The stream ends when the fragment
                // holds no more references.
                e.onNext(response);
            }
        })
                .map(new Function<Response, SubscriptionInfos>() {
                    @Override
                    public SubscriptionInfos apply(@NonNull Response response) throws Exception {
                        // RxJava 2 does not allow a null from map. An unsuccessful response or a
                        // missing body is therefore delivered as an error, which ends in the retry
                        // consumer rather than the null check below.
                        if (response.isSuccessful()) {
                            ResponseBody responseBody = response.body();
                            if (responseBody != null) {
                                String responseData = responseBody.string();
                                Gson gson = new Gson();

                                return gson.fromJson(responseData, SubscriptionInfos.class);
                            }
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
                    public void accept(@NonNull SubscriptionInfos subscriptionInfos) throws Exception {
                        if (subscriptionInfos == null) {
                            return;
                        }
                        try {
                            String ret = subscriptionInfos.getRet();
                            // Any ret other than the string "200" counts as a failure and triggers
                            // a retry.
                            if (!"200".equals(ret)) {
                                retryGetSubsStatusFromNet();
                                return;
                            }
                            JsonObject result = subscriptionInfos.getResult();
                            SubscriptionInfo subscriptionInfo = new Gson().fromJson(result, SubscriptionInfo.class);
                            // The valid flag is stored for every parsed result, whatever its code.
                            SharedPreferencesUtil.putBoolean("pref_server_sub_valid", subscriptionInfo.valid);
                            // Code 40201 retries. Codes 200 and 10209 are both logged as success.
                            // Any other code only updates the valid flag.
                            if (subscriptionInfo.code == 40201) {
                                retryGetSubsStatusFromNet();
                            }
                            if (subscriptionInfo.code == 200) {
                                Logger.e("| NET_GET_SUBSCRIBE_API succeed ");
                                EventLogger.logEvent(getActivity(), "subs_api_succeed");
                            }
                            if (subscriptionInfo.code == 10209) {
                                Logger.e("| NET_GET_SUBSCRIBE_API succeed ");
                                EventLogger.logEvent(getActivity(), "subs_api_succeed");
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Receives transport failures and the null-mapping errors described above.
                        retryGetSubsStatusFromNet();
                    }
                });
    }

    private void retryGetSubsStatusFromNet() {
        Logger.e("| NET_GET_SUBSCRIBE_API retryGetSubsStatusFromNet ");
        // The failure event is logged on every call, even once the retry limit has been reached.
        EventLogger.logEvent(getActivity(), "subs_api_fail");
        // The counter starts at 0, so there are at most three retries, giving four attempts in
        // total per fragment instance. Arguments are re-read from preferences rather than passed
        // through.
        if (mRetryTimes < 3) {
            mRetryTimes++;
            String orderId = SharedPreferencesUtil.getString("pref_subs_order_id", "");
            String productId = SharedPreferencesUtil.getString("pref_subs_product_id", "");
            String purchaseToken = SharedPreferencesUtil.getString("pref_subs_purchase_token", "");
            long purchaseTime = SharedPreferencesUtil.getLong("pref_subs_purchase_time", 0);
            if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(purchaseToken)) {
                getSubsStatusFromNet(orderId, productId, purchaseToken, purchaseTime);
            }
        }
    }

    private void handleLoginfailed() {
    }

    /**
     * A stored login uid wins over the bound number and always hides the bind row. Otherwise the
     * header shows the bound number, which may be empty, and the bind row is visible only when
     * that number is empty. For example, with uid "" and bindNum "" the header is blank and the
     * bind row is shown.
     */
    public void refreshBindNumUI() {
        String uid = SharedPreferencesUtil.getString("pref_login_uid", "");
        if (!TextUtils.isEmpty(uid)) {
            mLoginName.setText(uid);
            mBindNumLayout.setVisibility(View.GONE);
        } else {
            String bindNum = SharedPreferencesUtil.getString("pref_bind_num", "");
            mLoginName.setText(bindNum);
            mBindNumLayout.setVisibility(TextUtils.isEmpty(bindNum) ? View.VISIBLE : View.GONE);
        }
    }

    private void getServiceNumFromNet() {
        // The request uses the quick-login area, while matching the returned entries uses the
        // login area. These are two separate preference keys.
        final String area = SharedPreferencesUtil.getString("pref_quick_login_area", "");
        final String mPhoneArea = SharedPreferencesUtil.getString("pref_login_area", "");
        final String mAreaNumber = SharedPreferencesUtil.getString("pref_bind_num", "");
        Logger.e("getServiceNumFromNet | mArea = " + area);
        Logger.e("getServiceNumFromNet | mPhoneArea = " + mPhoneArea);
        Logger.e("getServiceNumFromNet | mAreaNumber = " + mAreaNumber);
        Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Response> e) throws Exception {
                String date = Utils.getCurrentDate();
                // Built like the subscription request: randKey includes the date, while the body
                // md5 covers only area, number and the native key.
                String randKey = Utils.translateMd5(area + mAreaNumber + date + CipherUtils.getCipherKeyFromJNI());
                String md5 = Utils.translateMd5(area + mAreaNumber + CipherUtils.getCipherKeyFromJNI());
                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                formBodyBuilder.add("area", area);
                formBodyBuilder.add("num", mAreaNumber);
                formBodyBuilder.add("md5", md5);
                FormBody formBody = formBodyBuilder.build();
                Request loginRequest = new Request.Builder().url(Setting.NET_GET_SERVICE_NUM_API).post(formBody).addHeader("Uid", area + mAreaNumber).addHeader("Timestamp", date).addHeader("Randkey", randKey).build();
                ConnectionPool connectionPool = new ConnectionPool(20, 20, TimeUnit.MINUTES);
                OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectionPool(connectionPool).connectTimeout(30000, TimeUnit.MILLISECONDS).readTimeout(30000, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true).build();
                Response response = okHttpClient.newCall(loginRequest).execute();
                e.onNext(response);
            }
        })
                .map(new Function<Response, ServiceNumsInfos>() {
                    @Override
                    public ServiceNumsInfos apply(@NonNull Response response) throws Exception {
                        // As in getSubsStatusFromNet, a null here becomes an error, and the error
                        // consumer ignores it.
                        if (response.isSuccessful()) {
                            ResponseBody responseBody = response.body();
                            if (responseBody != null) {
                                String responseData = responseBody.string();
                                Gson gson = new Gson();
                                return gson.fromJson(responseData, ServiceNumsInfos.class);
                            }
                        }
                        response.close();
                        return null;
                    }

                }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ServiceNumsInfos>() {
                    @Override
                    public void accept(@NonNull ServiceNumsInfos serviceNumsInfos) throws Exception {

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServiceNumsInfos>() {
                    @Override
                    public void accept(@NonNull ServiceNumsInfos serviceNumsInfos) throws Exception {
                        // The whole response is cached through Utils.updateLocalServiceNum before
                        // parsing, whatever the result array contains.
                        JsonArray serviceNumsInfo = serviceNumsInfos.getResult();
                        Utils.updateLocalServiceNum(serviceNumsInfos.toString());
                        if (serviceNumsInfo != null) {
                            // Same selection rule as in onLoginSuccessEvent: a global entry sets
                            // both preferences, and an entry whose "+"+area equals the login area
                            // overrides it. Whichever matches last in array order wins.
                            for (int i = 0; i < serviceNumsInfo.size(); i++) {
                                JsonElement jsonObject = serviceNumsInfo.get(i);
                                ServiceNumsInfo so = new Gson().fromJson(jsonObject, ServiceNumsInfo.class);
                                if (so != null) {
                                    if (so.region.equals(getResources().getString(R.string.text_global))) {
                                        SharedPreferencesUtil.putString("pref_local_service_num", "+" + so.phone_number);
                                        SharedPreferencesUtil.putString("pref_default_service_num", "+" + so.phone_number);
                                    }
                                    if (mPhoneArea.equals("+" + so.area)) {
                                        SharedPreferencesUtil.putString("pref_local_service_num", "+" + so.phone_number);
                                        SharedPreferencesUtil.putString("pref_default_service_num", "+" + so.phone_number);
                                    }
                                }
                            }
                        }
                        // Applies the newly chosen number to the detail text on the main thread.
                        refreshServiceNumDetail();
                        Logger.e("getServiceNumFromNet | PREF_LOCAL_SERVICE_NUM = " + SharedPreferencesUtil.getString("pref_local_service_num", Setting.NET_LOCAL_INCOMING_SERVICE_NUM_DEFAULT));
                        Logger.e("getServiceNumFromNet | PREF_DEFAULT_SERVICE_NUM = " + SharedPreferencesUtil.getString("pref_default_service_num", Setting.NET_LOCAL_INCOMING_SERVICE_NUM_DEFAULT));

                    }
                }, new Consumer<Throwable>() {
                    // Failures are ignored, so the previously stored service numbers stay in
                    // effect.
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Shows the local service number only when a bound number exists. Otherwise the detail view is
     * left exactly as it was, neither hidden nor cleared.
     */
    private void refreshServiceNumDetail() {
        String serviceNum;
        String phoneNo;
        String bindNum = SharedPreferencesUtil.getString("pref_bind_num", "");
        if (!TextUtils.isEmpty(bindNum)) {
            mServiceNumDetail.setVisibility(View.VISIBLE);
            // Falls back to Setting.NET_LOCAL_INCOMING_SERVICE_NUM_DEFAULT when no local number
            // has been chosen yet. The value is then formatted by LinkPhoneNumberUtils before
            // display.
            serviceNum = SharedPreferencesUtil.getString("pref_local_service_num", Setting.NET_LOCAL_INCOMING_SERVICE_NUM_DEFAULT);
            phoneNo = LinkPhoneNumberUtils.formatGlobalPhoneNumber(serviceNum);
            mServiceNumDetail.setText(phoneNo);
        }
    }
}
