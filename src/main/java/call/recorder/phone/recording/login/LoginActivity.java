/*
 * Runs a phone-number login screen as five panels shown one at a time: number entry, code entry, a
 * verifying spinner, an error panel and a done panel. On Next, the remote config value
 * "json_login_method" chooses between Firebase phone auth (0) and the app's own SMS request and
 * verify endpoints (1). Any other value, or a failed config fetch, returns to number entry. Both
 * paths end in getUserInfoFromNet, which posts the device identity and full phone number to the
 * login API; on success it stores the bound number, posts LoginSuccessEvent and finishes. A
 * main-thread Handler drives a countdown that locks the resend button, a 60-second throttle limits
 * how often codes are requested, and an EventBus subscription keeps the area code in step with the
 * country picker dialog.
 */
package call.recorder.phone.recording.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.acr.RemoteConfig;
import call.recorder.phone.recording.entity.QuickLoginInfo;
import call.recorder.phone.recording.entity.QuickLoginInfos;
import call.recorder.phone.recording.entity.RequestCodeInfo;
import call.recorder.phone.recording.entity.RequestCodeInfos;
import call.recorder.phone.recording.entity.VerifyCodeInfo;
import call.recorder.phone.recording.entity.VerifyCodeInfos;
import call.recorder.phone.recording.external.service.CallManagerService;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.Logger;
import call.recorder.phone.recording.utility.Setting;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;
import call.recorder.phone.recording.utility.eventbus.ChooseAreaEvent;
import call.recorder.phone.recording.utility.eventbus.LoginSuccessEvent;
import call.recorder.phone.recording.view.ListViewDialog;

import com.adsdk.common.config.AdSdkConfigErrorCode;
import com.adsdk.common.config.AdSdkConfigManager;
import com.cipher.CipherUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.Gson;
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
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends AppCompatActivity {
    private Toolbar mToolbar;

    /**
     * Parallel lists filled in onCreate from the country array, so the name at index i belongs to
     * the dial code at the same index; showInputNumLayout relies on that to turn a saved country
     * name into its code.
     */
    private ArrayList<String> mCountryNameList = new ArrayList<>();
    private ArrayList<String> mCountryCodeList = new ArrayList<>();

    /**
     * Preference keys. The area key is read when a ChooseAreaEvent arrives, the number key is
     * written on each accepted Next click, and the search-country key is read in
     * showInputNumLayout.
     */
    public static final String KEY_COUNTRY_AREA = "preferences_country_area";
    public static final String KEY_COUNTRY_NUM = "preferences_country_num";
    public static final String KEY_SEARCH_COUNTRY = "preferences_search_country";

    private RelativeLayout mInputNumLayout;
    private RelativeLayout mInputNumAreaLayout;
    private TextView mInputNumAreaText;
    private EditText mInputNumText;

    /**
     * Snapshots of the two input fields, taken on click and read later by asynchronous callbacks
     * such as signInWithPhoneAuthCredential and the verify-code subscriber.
     */
    private String mNumber;
    private String mArea;
    /**
     * Raw country entries, each a '#'-separated string whose third and fourth fields are split
     * into the two lists above.
     */
    private String[] mCountryInfo;
    private TextView mInputNumNextBtn;

    private RelativeLayout mInputCodeLayout;
    private TextView mInputCodeContinue;

    private EditText mVerificationCodeView;

    private RelativeLayout mVerifyingLayout;
    private ImageView mVerifyingLoadingImg;
    private Animation mRotateAnimation;

    private RelativeLayout mErrorLayout;
    private TextView mErrorContinue;
    private TextView mErrorReason;

    private RelativeLayout mDoneLayout;

    /**
     * Fetched once when the activity object is built; only the Firebase sign-in path uses it.
     */
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();

    /**
     * Code typed by the user, captured when Continue is pressed and before the config lookup.
     */
    private String mVerificationCode;

    /**
     * Set only by onCodeSent; until it arrives, the Firebase branch of the Continue handler does
     * nothing.
     */
    private String mVerificationId;
    private PhoneAuthProvider.ForceResendingToken mResendToken;

    /**
     * Wall-clock millis of the last request that actually started (config value 0 or 1). It starts
     * at 0, so the first Next click always passes the 60-second check.
     */
    private Long mLastRequestTime = 0L;

    /**
     * Handler message codes: one drives the per-second resend countdown, the other switches to the
     * spinner after automatic verification.
     */
    private static final int MSG_REFRESH_RECAPTURE = 0;
    private static final int MSG_AUTO_CODE = 1;
    public static final int RECAPTURE_INTERVAL = 60;

    /**
     * Seconds left before resend is allowed. The click handlers reset it with a literal 60, which
     * matches RECAPTURE_INTERVAL.
     */
    private int mRecaptureStart = RECAPTURE_INTERVAL;

    private TextView mRecaptureTv;

    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity, the
     * main thread; every case touches views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_RECAPTURE:
                    // Removing pending ticks first means a second start, from Next or resend,
                    // doesn't leave two countdowns running side by side.
                    mHandler.removeMessages(MSG_REFRESH_RECAPTURE);
                    // Displays before decrementing. Starting from 60, the ticks show 60s, 59s,
                    // down to 1s, then a tick at 0 shows the resend text and posts nothing more,
                    // about sixty seconds in all.
                    refreshRecapture();
                    if (mRecaptureStart > 0) {
                        --mRecaptureStart;
                        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_RECAPTURE, 1000);
                    }
                    break;
                case MSG_AUTO_CODE:
                    // Posted one second after automatic verification, so the filled-in code is
                    // visible briefly before the spinner covers it.
                    mHandler.removeMessages(MSG_AUTO_CODE);
                    showVerifyingLayout();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getResources().getString(R.string.loginin));
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_nav_back));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Registered before any dialog can open, so ChooseAreaEvent from the picker reaches this
        // instance; onDestroy unregisters it.
        registerEventBus();

        EventLogger.logEvent(this, "action_display_enter_num");

        mInputNumLayout = (RelativeLayout) findViewById(R.id.input_number_layout);
        mInputNumAreaLayout = (RelativeLayout) findViewById(R.id.input_number_area_layout);
        mInputNumAreaText = (TextView) findViewById(R.id.input_number_area_text);
        mInputNumText = (EditText) findViewById(R.id.input_number_num);
        mInputNumNextBtn = (TextView) findViewById(R.id.input_number_next_btn);

        mInputCodeLayout = (RelativeLayout) findViewById(R.id.input_code_layout);
        mInputCodeContinue = (TextView) findViewById(R.id.input_code_continue);

        mVerifyingLayout = (RelativeLayout) findViewById(R.id.verifying_layout);
        mVerifyingLoadingImg = (ImageView)findViewById(R.id.verifying_image);
        mRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_center_rotate_anim);

        mErrorLayout = (RelativeLayout) findViewById(R.id.error_layout);
        mErrorContinue = (TextView) findViewById(R.id.error_continue);
        mErrorReason = (TextView) findViewById(R.id.error_reason);

        mDoneLayout = (RelativeLayout) findViewById(R.id.done_layout);

        // Each entry must have at least four '#'-separated fields, or the indexing below throws
        // during onCreate.
        mCountryInfo = getResources().getStringArray(R.array.country_codes_array);
        for (int i = 0; i < mCountryInfo.length; ++i) {
            String[] infos = mCountryInfo[i].split("#");
            mCountryNameList.add(infos[2]);
            mCountryCodeList.add(infos[3]);
        }

        mInputNumAreaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog doesn't return a value here; the chosen area comes back through
                // onChooseAreaEvent.
                new ListViewDialog(LoginActivity.this).show();
            }
        });

        mInputNumNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNumber = mInputNumText.getText().toString();
                mArea = mInputNumAreaText.getText().toString();

                // An empty number or area ends the click silently, with no message.
                if (!TextUtils.isEmpty(mNumber) && !TextUtils.isEmpty(mArea)) {
                    // Throttle: if the last request started at 100000 ms and the click comes at
                    // 130000 ms, the 30000 ms gap is under 60000, so a toast is shown and nothing
                    // is sent.
                    if (System.currentTimeMillis() - mLastRequestTime < 60 * 1000L) {
                        ToastCompat.makeText(LoginActivity.this,
                                getResources().getString(R.string.login_limit_last_time_tips),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The countdown starts before the method is known, so it keeps ticking even if
                    // the config result sends the user back to number entry.
                    mRecaptureStart = 60;
                    mHandler.sendEmptyMessage(MSG_REFRESH_RECAPTURE);

                    SharedPreferencesUtil.putString(KEY_COUNTRY_NUM, mNumber);

                    // The spinner covers the wait for the config fetch; every branch of the
                    // listener below replaces it with another panel.
                    showVerifyingLayout();
                    // Only onUpdateSuccess acts, so a cached value is ignored and the choice waits
                    // for a fresh fetch.
                    RemoteConfig.getInstance().getConfigManager().getLong("json_login_method", new AdSdkConfigManager.AdSdkConfigListener<Long>() {
                        @Override
                        public void onCacheSuccess(AdSdkConfigManager.ConfigType type, String key, Long value) {

                        }

                        @Override
                        public void onUpdateSuccess(AdSdkConfigManager.ConfigType type, String key, Long value) {
                            // A null or negative value counts as no method and returns to number
                            // entry.
                            if (value != null && value.intValue() >= 0) {
                                if (value.intValue() == 0) {
                                    // FireBaseSDK
                                    EventLogger.logEvent(LoginActivity.this, "click_next_fbs");

                                    // The timestamp is set only when a request really starts, so
                                    // config failures don't start the 60-second throttle.
                                    mLastRequestTime = System.currentTimeMillis();
                                    showInputCodeLayout();
                                    // Firebase gets one string, the area text (which includes its
                                    // '+', such as "+1") followed directly by the digits.
                                    startPhoneNumberVerification(mArea + mNumber);
                                } else if (value.intValue() == 1) {
                                    // Twillio SDK
                                    EventLogger.logEvent(LoginActivity.this, "click_next_tw");

                                    mLastRequestTime = System.currentTimeMillis();
                                    showInputCodeLayout();
                                    // The SMS endpoints take area and number as separate form
                                    // fields.
                                    getTwillioSmsRequestCodeApi(mArea, mNumber);
                                } else {
                                    // Values above 1 have no handler and fall back to number
                                    // entry.
                                    showInputNumLayout();
                                }
                            } else {
                                showInputNumLayout();
                            }
                        }

                        @Override
                        public void onUpdateFailed(AdSdkConfigManager.ConfigType type, String key, AdSdkConfigErrorCode errorCode) {
                            showInputNumLayout();
                        }
                    });
                }
            }
        });

        mInputCodeContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read before the config lookup so the async callbacks use the code as it was when
                // Continue was pressed.
                mVerificationCode = mVerificationCodeView.getText().toString();
                if (!TextUtils.isEmpty(mVerificationCode)) {
                    // The same key is read again to pick the verify path matching the one used to
                    // send the code; onCacheSuccess is again ignored.
                    RemoteConfig.getInstance().getConfigManager().getLong("json_login_method", new AdSdkConfigManager.AdSdkConfigListener<Long>() {
                        @Override
                        public void onCacheSuccess(AdSdkConfigManager.ConfigType type, String key, Long value) {

                        }

                        @Override
                        public void onUpdateSuccess(AdSdkConfigManager.ConfigType type, String key, Long value) {
                            if (value != null && value.intValue() >= 0) {
                                if (value.intValue() == 0) {
                                    // FireBaseSDK
                                    if (!TextUtils.isEmpty(mVerificationId) && !TextUtils.isEmpty(mVerificationCode)) {
                                        EventLogger.logEvent(LoginActivity.this, "click_continue_fbs");
                                        showVerifyingLayout();
                                        verifyPhoneNumberWithCode(mVerificationId, mVerificationCode);
                                    }
                                } else if (value.intValue() == 1) {
                                    // Twillio SDK
                                    if (!TextUtils.isEmpty(mVerificationCode)) {
                                        // The spinner appears before the number and area are
                                        // checked, so empty fields leave the spinner showing with
                                        // no request made.
                                        showVerifyingLayout();

                                        // Re-read from the views because
                                        // getTwillioSmsVerifyCodeApi's success handler uses these
                                        // fields, not its own arguments, when it logs in.
                                        mNumber = mInputNumText.getText().toString();
                                        mArea = mInputNumAreaText.getText().toString();

                                        if (!TextUtils.isEmpty(mNumber) && !TextUtils.isEmpty(mArea)) {
                                            EventLogger.logEvent(LoginActivity.this, "click_continue_tw");
                                            getTwillioSmsVerifyCodeApi(mArea, mNumber, mVerificationCode);
                                        }
                                    }
                                }
                            }
                        }

                        // On a failed fetch nothing changes and the code panel stays visible for
                        // another try.
                        @Override
                        public void onUpdateFailed(AdSdkConfigManager.ConfigType type, String key, AdSdkConfigErrorCode errorCode) {

                        }
                    });
                }
            }
        });

        mErrorContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNumber = mInputNumText.getText().toString();
                mArea = mInputNumAreaText.getText().toString();

                // Returns to number entry only when both fields still hold text; otherwise the
                // error panel stays.
                if (!TextUtils.isEmpty(mNumber) && !TextUtils.isEmpty(mArea)) {
                    showInputNumLayout();
                }
            }
        });

        // The initial panel is shown before mVerificationCodeView is looked up, which is fine
        // because showInputNumLayout doesn't touch it; methods that do touch it check for null.
        showInputNumLayout();

        mVerificationCodeView = (EditText) findViewById(R.id.input_code_et);
        mRecaptureTv = (TextView) findViewById(R.id.recapture_tv);
        mRecaptureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend reuses the Next handler, so it goes through the same throttle and config
                // choice. refreshRecapture makes this view clickable only once the countdown
                // reaches 0.
                mRecaptureStart = 60;
                mInputNumNextBtn.performClick();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hides the keyboard that showInputCodeLayout forces open, so it doesn't stay up after the
        // activity leaves the foreground.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && mVerificationCodeView != null) {
            imm.hideSoftInputFromWindow(mVerificationCodeView.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterEventBus();

        if (mHandler != null) {
            // A null token removes every pending countdown and auto-code message, so none runs
            // against views of a destroyed activity.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the code panel returns to number entry instead of closing the screen; from any
        // other panel it leaves normally.
        if (mInputCodeLayout != null && mInputCodeLayout.getVisibility() == View.VISIBLE) {
            showInputNumLayout();
        } else {
            super.onBackPressed();
        }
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

    /**
     * MAIN thread mode because it writes a TextView. The area is read from preferences, default
     * "+1", not from the event object.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseAreaEvent(ChooseAreaEvent event) {
        if (mInputNumAreaText != null) {
            mInputNumAreaText.setText(SharedPreferencesUtil.getString(KEY_COUNTRY_AREA, "+1"));
        }
    }

    /**
     * The reason code is logged with "login_wrong_tips". Codes used in this class: 1 Firebase send
     * failure, 3 Firebase sign-in problem, 6 SMS request failure, 7 SMS verify failure, 8 and 9
     * login server return codes.
     */
    private void showErrorLayout(String errorInfo, int reason) {
        mInputNumLayout.setVisibility(View.GONE);
        mInputCodeLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
        mErrorReason.setText(errorInfo);
        mVerifyingLayout.setVisibility(View.GONE);
        mDoneLayout.setVisibility(View.GONE);

        verifyingLoadingStop();

        Bundle bundle = new Bundle();
        bundle.putInt("reason", reason);
        EventLogger.logEvent(LoginActivity.this, "login_wrong_tips", bundle);
    }

    /**
     * Each show* method sets all five panels, so exactly one is visible after any of them.
     */
    private void showInputNumLayout() {
        mInputNumLayout.setVisibility(View.VISIBLE);
        mInputCodeLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);
        mVerifyingLayout.setVisibility(View.GONE);
        mDoneLayout.setVisibility(View.GONE);

        // A saved country name wins; if it matches no entry in mCountryNameList, the area text
        // keeps whatever it held. With no saved name, the device area code is shown with a '+' in
        // front.
        String country = SharedPreferencesUtil.getString(KEY_SEARCH_COUNTRY, "");
        if (!TextUtils.isEmpty(country)){
            for(int i=0;i<mCountryNameList.size();i++){
                if (country.equals(mCountryNameList.get(i))){
                    String area = mCountryCodeList.get(i);
                    mInputNumAreaText.setText(area);
                    break;
                }
            }
        }else {
            String area = "+"+Utils.getDeviceAreaCodeAutoChange();
            mInputNumAreaText.setText(area);
        }

        verifyingLoadingStop();
    }

    /**
     * Re-enables Continue, which automatic verification disables, and clears any old code before
     * the user types a new one.
     */
    private void showInputCodeLayout() {
        mInputNumLayout.setVisibility(View.GONE);
        mInputCodeLayout.setVisibility(View.VISIBLE);

        if (mInputCodeContinue != null) {
            mInputCodeContinue.setEnabled(true);
        }

        if (mVerificationCodeView != null) {
            mVerificationCodeView.setText("");
            mVerificationCodeView.setFocusable(true);
            mVerificationCodeView.setFocusableInTouchMode(true);
            mVerificationCodeView.requestFocus();
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The keyboard is toggled, then shown with SHOW_FORCED 100 ms later, after the
                // focus request above has taken effect.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                mVerificationCodeView.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                imm.showSoftInput(mVerificationCodeView, InputMethodManager.SHOW_FORCED);
                            }
                        },
                        100);
            }
        }

        mErrorLayout.setVisibility(View.GONE);
        mVerifyingLayout.setVisibility(View.GONE);
        mDoneLayout.setVisibility(View.GONE);

        verifyingLoadingStop();
    }

    private void showDoneLayout() {
        mInputNumLayout.setVisibility(View.GONE);
        mInputCodeLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);
        mVerifyingLayout.setVisibility(View.GONE);
        mDoneLayout.setVisibility(View.VISIBLE);

        verifyingLoadingStop();
    }

    private void showVerifyingLayout() {
        mInputNumLayout.setVisibility(View.GONE);
        mInputCodeLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);
        mVerifyingLayout.setVisibility(View.VISIBLE);
        mDoneLayout.setVisibility(View.GONE);

        verifyingLoadingStart();
    }

    /**
     * Both calls are used so the rotation attaches and starts at once; verifyingLoadingStop clears
     * it whenever another panel is shown.
     */
    private void verifyingLoadingStart() {
        if (mVerifyingLoadingImg != null) {
            mVerifyingLoadingImg.setAnimation(mRotateAnimation);
            mVerifyingLoadingImg.startAnimation(mRotateAnimation);
        }
    }

    private void verifyingLoadingStop() {
        if (mVerifyingLoadingImg != null) {
            mVerifyingLoadingImg.clearAnimation();
        }
    }

    /**
     * Sends the code through Firebase with a 60-second auto-retrieval timeout. Results arrive in
     * mCallbacks, which is bound to this activity's lifecycle.
     */
    private void startPhoneNumberVerification(String phoneNumber) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                mCallbacks);        // OnVerificationStateChangedCallbacks
    }

    /**
     * Firebase phone-auth callbacks: a sent code stores the id for Continue, automatic
     * verification signs in directly, and a failure shows the error panel.
     */
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential){
            if (mVerificationCodeView != null && credential != null){
                // Fills the code field so the user sees the code Firebase obtained on its own.
                mVerificationCodeView.setText(credential.getSmsCode());
            }

            if (mInputCodeContinue != null) {
                // Disabled so a manual Continue can't start a second sign-in while this one runs.
                mInputCodeContinue.setEnabled(false);
            }

            mHandler.sendEmptyMessageDelayed(MSG_AUTO_CODE, 1000);

            // Sign-in starts at once; the spinner appears one second later through MSG_AUTO_CODE.
            signInWithPhoneAuthCredential(credential);
        }

        @Override
        public void onVerificationFailed(FirebaseException e){
            // Reason 1. Invalid-credential failures log an extra event that marks the number as
            // invalid.
            showErrorLayout(getResources().getString(R.string.text_login_firebase_code_verification_failed), 1);
            EventLogger.logEvent(LoginActivity.this, "action_fbs_send_code_failed");
            if (e instanceof FirebaseAuthInvalidCredentialsException) {
                EventLogger.logEvent(LoginActivity.this, "action_fbs_invalid_number");
            }
        }

        @Override
        public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token){
            // Counts codes sent through Firebase across sessions; incremented only on success,
            // unlike the SMS request counter, which counts every attempt.
            int time = SharedPreferencesUtil.getInt("pref_login_firebase_times", 0);
            time++;
            SharedPreferencesUtil.putInt("pref_login_firebase_times", time);

            mVerificationId = verificationId;
            mResendToken = token;

            EventLogger.logEvent(LoginActivity.this, "action_fbs_send_code_success");
        }
    };

    /**
     * The listener is scoped to this activity. Success still needs mNumber and mArea from the last
     * Next click, and both failure cases use the same message with reason 3.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential){
        mAuth.signInWithCredential(credential)
            .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task){
                    if (task.isSuccessful()){
                        if (!TextUtils.isEmpty(mNumber) && !TextUtils.isEmpty(mArea)) {
                            getUserInfoFromNet(mArea, mNumber);
                        } else {
                            showErrorLayout(getResources().getString(R.string.text_login_firebase_num_area_null), 3);
                        }
                    }
                    else {
                        Logger.e("| exception = " + task.getException());
                        showErrorLayout(getResources().getString(R.string.text_login_firebase_num_area_null), 3);
                    }
                }
            });
    }

    private void resendVerificationCode(String phoneNumber,
                                        PhoneAuthProvider.ForceResendingToken token) {
        // Same request as startPhoneNumberVerification, plus the resend token that asks Firebase
        // to send a new code for the same number.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                this,
                mCallbacks,
                token);
    }

    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        // Builds a credential from the id stored by onCodeSent and the typed code. The try block
        // covers only the start of sign-in; sign-in failures arrive in onComplete instead.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        try {
            signInWithPhoneAuthCredential(credential);
        } catch (Exception e) {

        }
    }

    /**
     * Final login step for both paths: posts device identity and full phone number, then updates
     * preferences and closes the screen on a positive result.
     */
    private void getUserInfoFromNet(final String area, final String number){
        // The Uid header here is the device area joined with the device id; the SMS endpoints use
        // area plus number instead.
        final String deviceArea = Utils.getDeviceAreaCode(LoginActivity.this);
        final String deviceId = Utils.getDeviceId(LoginActivity.this);
        final String phone = area + number;

        Logger.e("| Uid = " + (deviceArea + deviceId));
        Logger.e("| num = " + phone);

        Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Response> e) throws Exception {
                String timestamp = Utils.getCurrentDate();
                // Both digests hash strings that end with the CipherUtils key. Only Randkey
                // includes the timestamp, which is also sent in its own header; only md5 includes
                // the phone.
                String randomKey = Utils.translateMd5(deviceArea + deviceId + timestamp + CipherUtils.getCipherKeyFromJNI());
                String md5 = Utils.translateMd5(deviceArea + deviceId + phone + CipherUtils.getCipherKeyFromJNI());

                FormBody.Builder builder = new FormBody.Builder();
                builder.add("area", deviceArea);
                builder.add("device", deviceId);
                builder.add("num", phone);
                builder.add("md5", md5);

                RequestBody requestBody = builder.build();
                Request request = new Request.Builder()
                        .url(Setting.NET_DEVICE_LOGIN_API)
                        .post(requestBody)
                        .addHeader("Uid", deviceArea + deviceId)
                        .addHeader("Timestamp", timestamp)
                        .addHeader("Randkey", randomKey)
                        .build();

                // A new client and pool are built on each call: up to 20 idle connections kept 20
                // minutes, 30-second connect and read timeouts, and retry on connection failure.
                ConnectionPool pool = new ConnectionPool(20, 20, TimeUnit.MINUTES);
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectionPool(pool)
                        .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                        .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true)
                        .build();

                // execute() blocks, which works here because subscribeOn(Schedulers.io()) below
                // runs this subscribe body on an io thread.
                Response response = client.newCall(request).execute();
                e.onNext(response);
            }
        })
                .map(new Function<Response, QuickLoginInfos>() {
                    @Override
                    public QuickLoginInfos apply(@NonNull Response response) throws Exception {
                        Logger.e("| response = " + response.toString());

                        if(response.isSuccessful()) {
                            ResponseBody responseBody = response.body();
                            if (responseBody != null) {
                                QuickLoginInfos data = new Gson().fromJson(responseBody.string(), QuickLoginInfos.class);
                                return data;
                            }
                        }

                        response.close();
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<QuickLoginInfos>() {
                    @Override
                    public void accept(@NonNull QuickLoginInfos data) throws Exception {

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<QuickLoginInfos>() {
                    @Override
                    public void accept(@NonNull QuickLoginInfos data) throws Exception {
                        if (data == null) {
                            return;
                        }
                        Logger.e("| data = " + data.toString());
                        // Return code 10107 gives reason 8 and 10101 gives reason 9; any other
                        // code is read as a result object.
                        if ("10107".equals(data.getRet())) {
                            showErrorLayout(getResources().getString(R.string.text_login_interface_error), 8);
                        } else if ("10101".equals(data.getRet())) {
                            showErrorLayout(getResources().getString(R.string.text_login_interface_error), 9);
                        } else {
                            JsonObject detailsData =  data.getResult();
                            QuickLoginInfo userInfoData = new Gson().fromJson(detailsData, QuickLoginInfo.class);
                            // A false result shows a toast and returns to number entry instead of
                            // the error panel.
                            if (userInfoData.result) {
                                String deviceId = userInfoData.device;
                                String accountNumber = userInfoData.Phone_number;

                                // Area and number are saved on every positive result; the bound
                                // number is saved only when the response has both a phone number
                                // and a device.
                                SharedPreferencesUtil.putString("pref_login_area", area);
                                SharedPreferencesUtil.putString("pref_login_number", number);

                                if (!TextUtils.isEmpty(accountNumber) && !TextUtils.isEmpty(deviceId)) {
                                    SharedPreferencesUtil.putString("pref_bind_num", accountNumber);
                                }

                                // Announces the login to any other EventBus subscribers before
                                // this screen finishes.
                                EventBus.getDefault().post(new LoginSuccessEvent());

                                // The call service starts only when the subscription preference is
                                // non-empty.
                                if (!TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_subs_content", ""))) {
                                    CallManagerService.start(LoginActivity.this);
                                }

                                SharedPreferencesUtil.putBoolean("pref_is_incoming_tips_login_shown", false);

                                showDoneLayout();
                                EventLogger.logEvent(LoginActivity.this, "login_succeed_phone");
                                ToastCompat.makeText(LoginActivity.this,
                                        getResources().getString(R.string.text_login_succeed),
                                        Toast.LENGTH_SHORT).show();
                                // The done panel is shown just before finish(), so it appears at
                                // most briefly.
                                LoginActivity.this.finish();
                            } else {
                                ToastCompat.makeText(LoginActivity.this,
                                        getResources().getString(R.string.text_login_interface_error),
                                        Toast.LENGTH_SHORT).show();
                                showInputNumLayout();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Network, parse and null-mapping errors all end here, with a toast and a
                        // return to number entry.
                        Logger.e("| throwable = " + throwable.getMessage());
                        ToastCompat.makeText(LoginActivity.this,
                                getResources().getString(R.string.text_login_interface_error),
                                Toast.LENGTH_SHORT).show();
                        showInputNumLayout();
                    }
                });
    }

    /**
     * Counts every SMS code request, incremented before the request whatever its outcome.
     */
    private void getTwillioSmsRequestCodeApi(final String area, final String number) {
        int time = SharedPreferencesUtil.getInt("pref_login_twillio_times", 0);
        time++;
        SharedPreferencesUtil.putInt("pref_login_twillio_times", time);

        Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Response> e) throws Exception {
                String timestamp = Utils.getCurrentDate();
                // Here Randkey hashes area, number, timestamp and key, md5 hashes area, number and
                // key, and the Uid header is area plus number.
                String randomKey = Utils.translateMd5(area + number + timestamp + CipherUtils.getCipherKeyFromJNI());
                String md5 = Utils.translateMd5(area + number + CipherUtils.getCipherKeyFromJNI());

                FormBody.Builder builder = new FormBody.Builder();
                builder.add("area", area);
                builder.add("num", number);
                builder.add("md5", md5);

                RequestBody requestBody = builder.build();
                Request request = new Request.Builder()
                        .url(Setting.NET_GET_TWILLIO_SMS_REQUEST_CODE_API)
                        .post(requestBody)
                        .addHeader("Uid", area + number)
                        .addHeader("Timestamp", timestamp)
                        .addHeader("Randkey", randomKey)
                        .build();

                ConnectionPool pool = new ConnectionPool(20, 20, TimeUnit.MINUTES);
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectionPool(pool)
                        .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                        .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true)
                        .build();

                Response response = client.newCall(request).execute();
                e.onNext(response);
            }
        })
                .map(new Function<Response, RequestCodeInfos>() {
                    @Override
                    public RequestCodeInfos apply(@NonNull Response response) throws Exception {
                        // Same mapping rule as in getUserInfoFromNet: anything other than a 2xx
                        // response with a body ends in the throwable consumer.
                        if(response.isSuccessful()) {
                            ResponseBody responseBody = response.body();
                            if (responseBody != null) {
                                RequestCodeInfos requestCodeInfo = new Gson().fromJson(responseBody.string(), RequestCodeInfos.class);
                                return requestCodeInfo;
                            }
                        }

                        response.close();
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<RequestCodeInfos>() {
                    @Override
                    public void accept(@NonNull RequestCodeInfos data) throws Exception {

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RequestCodeInfos>() {
                    @Override
                    public void accept(@NonNull RequestCodeInfos data) throws Exception {
                        JsonObject detailsData = data.getResult();
                        RequestCodeInfo requestCodeInfo = new Gson().fromJson(detailsData, RequestCodeInfo.class);
                        // The result field is compared as the string "true", not as a boolean.
                        if ("true".equals(requestCodeInfo.result)) {
                            EventLogger.logEvent(LoginActivity.this, "action_tw_send_code_success");
                        } else {
                            // This exact message gets a limit toast and a return to number entry;
                            // any other failure shows the error panel with reason 6.
                            if ("7:up to limit".equals(requestCodeInfo.message)) {
                                ToastCompat.makeText(LoginActivity.this,
                                        getResources().getString(R.string.login_limit_times_tips),
                                        Toast.LENGTH_SHORT).show();
                                showInputNumLayout();
                                EventLogger.logEvent(LoginActivity.this, "action_tw_send_code_failed");
                            } else {
                                showErrorLayout(getResources().getString(R.string.text_login_twillio_request_error), 6);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        showErrorLayout(getResources().getString(R.string.text_login_twillio_request_error), 6);
                    }
                });
    }

    private void getTwillioSmsVerifyCodeApi(final String area, final String number, final String code) {
        Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Response> e) throws Exception {
                String timestamp = Utils.getCurrentDate();
                String randomKey = Utils.translateMd5(area + number + timestamp + CipherUtils.getCipherKeyFromJNI());
                // The verify md5 places the code between area and number, unlike the request
                // digest.
                String md5 = Utils.translateMd5(area + code + number + CipherUtils.getCipherKeyFromJNI());

                FormBody.Builder builder = new FormBody.Builder();
                builder.add("area", area);
                builder.add("num", number);
                builder.add("code", code);
                builder.add("md5", md5);

                RequestBody requestBody = builder.build();
                Request request = new Request.Builder()
                        .url(Setting.NET_GET_TWILLIO_SMS_VERIFY_CODE_API)
                        .post(requestBody)
                        .addHeader("Uid", area + number)
                        .addHeader("Timestamp", timestamp)
                        .addHeader("Randkey", randomKey)
                        .build();

                ConnectionPool pool = new ConnectionPool(20, 20, TimeUnit.MINUTES);
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectionPool(pool)
                        .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                        .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true)
                        .build();

                Response response = client.newCall(request).execute();
                e.onNext(response);
            }
        })
                .map(new Function<Response, VerifyCodeInfos>() {
                    @Override
                    public VerifyCodeInfos apply(@NonNull Response response) throws Exception {
                        if(response.isSuccessful()) {
                            ResponseBody responseBody = response.body();
                            if (responseBody != null) {
                                VerifyCodeInfos verifyCodeInfo = new Gson().fromJson(responseBody.string(), VerifyCodeInfos.class);
                                return verifyCodeInfo;
                            }
                        }

                        response.close();
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<VerifyCodeInfos>() {
                    @Override
                    public void accept(@NonNull VerifyCodeInfos data) throws Exception {

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VerifyCodeInfos>() {
                    @Override
                    public void accept(@NonNull VerifyCodeInfos data) throws Exception {
                        // On a "true" result login continues with mArea and mNumber, which the
                        // Continue handler re-read just before calling this.
                        JsonObject detailsData = data.getResult();
                        VerifyCodeInfo verifyCodeInfo = new Gson().fromJson(detailsData, VerifyCodeInfo.class);
                        if ("true".equals(verifyCodeInfo.result)) {
                            if (!TextUtils.isEmpty(mNumber) && !TextUtils.isEmpty(mArea)) {
                                getUserInfoFromNet(mArea, mNumber);
                            } else {
                                showErrorLayout(getResources().getString(R.string.text_login_twillio_verify_error), 7);
                            }
                        } else {
                            // A negative result and a network or parse error both show the error
                            // panel with reason 7.
                            showErrorLayout(getResources().getString(R.string.text_login_twillio_verify_error), 7);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        showErrorLayout(getResources().getString(R.string.text_login_twillio_verify_error), 7);
                    }
                });
    }

    private void refreshRecapture() {
        if (mRecaptureTv != null) {
            // Above 0 the label shows the count with an "s" suffix (42 becomes "42s") in a muted
            // colour and can't be clicked; at 0 it shows the resend text in the primary colour and
            // becomes clickable. The background is the same in both states.
            if (mRecaptureStart > 0) {
                mRecaptureTv.setText(getResources().getString(R.string.recapture1, mRecaptureStart + "s"));
                mRecaptureTv.setClickable(false);
                mRecaptureTv.setTextColor(getResources().getColor(R.color.black_54_alpha));
                mRecaptureTv.setBackground(getResources().getDrawable(R.drawable.secondary_black_border));
            } else {
                mRecaptureTv.setText(getResources().getString(R.string.recapture2));
                mRecaptureTv.setClickable(true);
                mRecaptureTv.setTextColor(getResources().getColor(R.color.color_primary));
                mRecaptureTv.setBackground(getResources().getDrawable(R.drawable.secondary_black_border));
            }
        }
    }
}
