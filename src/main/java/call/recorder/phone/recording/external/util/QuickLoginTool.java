/*
 * Performs a device login against Setting.NET_DEVICE_LOGIN_API and stores what the server returns.
 * The stored login area and number are read up front, then a signed form POST runs on an io
 * thread, its JSON body is parsed into QuickLoginInfos, and the nested result is handled on the
 * main thread. On success it saves the returned fields to SharedPreferencesUtil, posts
 * LoginSuccessEvent and may start CallManagerService.
 */
package call.recorder.phone.recording.external.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import call.recorder.phone.recording.entity.QuickLoginInfo;
import call.recorder.phone.recording.entity.QuickLoginInfos;
import call.recorder.phone.recording.external.service.CallManagerService;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.Setting;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;
import call.recorder.phone.recording.utility.eventbus.LoginSuccessEvent;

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

import org.greenrobot.eventbus.EventBus;

public class QuickLoginTool {
    public static void quickLogin(final Context context) {
        // A null context returns before any preference read or network call.
        if (context == null) return;
        final String areaCode = Utils.getDeviceAreaCode(context);
        final String deviceID = Utils.getDeviceId(context);
        // Concatenates the stored area and number; either preference may be unset, giving an empty
        // part.
        final String num = SharedPreferencesUtil.getString("pref_login_area","") + SharedPreferencesUtil.getString("pref_login_number","");

        Observable.create(new ObservableOnSubscribe<Response>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<Response> observableEmitter) throws Exception {
                        // The timestamp is taken per subscription and is sent both in the
                        // Timestamp header and inside the Randkey hash, so the two agree.
                        String timestamp = Utils.getCurrentDate();
                        String uid = areaCode + deviceID;
                        // Randkey is the MD5 of uid, timestamp and the JNI cipher key concatenated
                        // in that order; the server can only match it if the Uid and Timestamp
                        // headers carry the same values.
                        String oriRandkey = uid + timestamp + CipherUtils.getCipherKeyFromJNI();
                        String md5Randkey = Utils.translateMd5(oriRandkey);

                        // The md5 form field hashes area, device, num and the same key, in the
                        // same order as the form fields.
                        String oriMd5 = areaCode + deviceID + num + CipherUtils.getCipherKeyFromJNI();
                        String md5Secret = Utils.translateMd5(oriMd5);

                        FormBody.Builder formBuilder = new FormBody.Builder();
                        formBuilder.add("area", areaCode);
                        formBuilder.add("device", deviceID);
                        formBuilder.add("num", num);
                        formBuilder.add("md5", md5Secret);
                        FormBody requestBody = formBuilder.build();


                        final Request request = new Request.Builder()
                                .url(Setting.NET_DEVICE_LOGIN_API)// 请求接口。如果需要传参拼接到接口后面
                                .post(requestBody)//传参数、post请求需要在此添加。
                                .addHeader("Uid", uid)
                                .addHeader("Timestamp", timestamp)
                                .addHeader("Randkey", md5Randkey)
                                .build();
                        // A new pool and client are built on every call, with 30-second connect
                        // and read timeouts and retry on connection failure.
                        ConnectionPool pool = new ConnectionPool(20, 20l, TimeUnit.MINUTES);
                        OkHttpClient client = new OkHttpClient();
                        client = client.newBuilder().connectionPool(pool)
                                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                                .readTimeout(30000, TimeUnit.MILLISECONDS)
                                .retryOnConnectionFailure(true)
                                .build();
                        // A blocking call; subscribeOn(Schedulers.io()) keeps it off the main
                        // thread.
                        Response response = client.newCall(request).execute();
                        observableEmitter.onNext(response);

                    }
                }).map(new Function<Response, QuickLoginInfos>() {
                    @Override
                    public QuickLoginInfos apply(@NonNull Response response) throws Exception {
                        // The finally block closes the response on every branch, including after
                        // body.string() has been read.
                        try {
                            if (response.isSuccessful()) {
                                //获取返回的字符
                                ResponseBody body = response.body();
                                if(body != null){
                                    String string = body.string();
                                    Gson gson = new Gson();
                                    QuickLoginInfos quickLoginInfos = gson.fromJson(string, QuickLoginInfos.class);
                                    return quickLoginInfos;
                                }
                            }
                            // A non-2xx status or a missing body returns null; RxJava 2 does not
                            // allow null from map, so this reaches the error consumer instead of
                            // onNext.
                            return null;
                        } finally {
                            response.close();
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<QuickLoginInfos>() {
                    @Override
                    public void accept(@NonNull QuickLoginInfos quickLoginInfos) throws Exception {

                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<QuickLoginInfos>() {
            @Override
            public void accept(@NonNull QuickLoginInfos quickLoginInfos) throws Exception {
                // The server's result object is parsed a second time, into QuickLoginInfo, to read
                // the login fields.
                JsonObject object = quickLoginInfos.getResult();
                Gson gson = new Gson();
                QuickLoginInfo quickLoginInfo = gson.fromJson(object, QuickLoginInfo.class);
                if (quickLoginInfo.result) {
                    EventLogger.logEvent(context, "device_login_success");
                    String deviceID = quickLoginInfo.device;
                    String phoneNumber = quickLoginInfo.Phone_number;
                    SharedPreferencesUtil.putString("pref_quick_login_area",quickLoginInfo.area);
                    SharedPreferencesUtil.putString("PREF_QUICK_LOGIN_DEVICEID", deviceID);
                    // The bound number is saved only when both the phone number and the device id
                    // are non-empty.
                    if (!(TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(deviceID))) {
                        SharedPreferencesUtil.putString("pref_bind_num", phoneNumber);
                    }
                    EventBus.getDefault().post(new LoginSuccessEvent());
                    String content = SharedPreferencesUtil.getString("pref_subs_content", "");
                    // CallManagerService is started only when a stored subscription content
                    // exists.
                    if (!TextUtils.isEmpty(content)) {
                        CallManagerService.start(context);
                    }
                } else {
                    // Only failure code 10101 logs an event; any other code ends silently.
                    if (quickLoginInfo.code == 10101) {
                        EventLogger.logEvent(context, "device_login_fail");
                    }
                }
            }
        }, new Consumer<Throwable>() {
            // Network, parsing and null-result errors all end here and are dropped without
            // logging.
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {

            }
        });
    }
}
