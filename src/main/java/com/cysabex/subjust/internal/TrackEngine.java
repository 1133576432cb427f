/*
 * Sends one order to the tracking server over a freshly built OkHttp client and keeps the
 * SharedPreferences retry record in step with the result. A first attempt stores the order when
 * the response is unsuccessful or the call throws. A retry started through trackAgain does not
 * store it again, and on success removes the stored record. When a callback is given, success or
 * failure is posted to the main thread. Two static helpers build a TLS socket factory and a
 * hostname verifier.
 */
package com.cysabex.subjust.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import call.recorder.phone.recording.utility.TrustAllManager;

import com.cysabex.subjust.Subjust;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * [ 引擎 ]
 */
public class TrackEngine {

    // 为true时表示正在重试之前失败的单号，失败时不需要再次将单号加入sharedPreference中
    private boolean mIsTrackFailedUnit = false;

    /**
     * 重新跟踪之前失败的单号，失败时不重复记录，成功时移除记录
     *
     * @param context
     * @param unit
     */
    public void trackAgain(Context context, String adId, TrackUnit unit, TrackCallback callback) {
        // Set before track so that both result handlers treat this call as a retry; Subjust
        // creates a new TrackEngine per order, so the flag never carries over between orders.
        mIsTrackFailedUnit = true;
        track(context, adId, unit, callback);
    }

    /**
     * Runs synchronously and blocks. Call it off the main thread. An exception, such as a network
     * error, counts as a failure: the order is stored for retry and failed() gets the exception.
     */
    public void track(Context context, String adId, TrackUnit unit, final TrackCallback callback) {
        final String trackUrl = Subjust.getInstance().getTrackUrl();
        if (TextUtils.isEmpty(trackUrl)) {
            // Thrown before the try, so it is neither reported through the callback nor stored for
            // retry; it propagates to the calling thread.
            throw new IllegalStateException("Can't track order info with an empty api. please evoke setTrackUrl() of Subjust when application starts.");
        }

        // A new pool and client are built on every call; the pool keeps up to 20 idle connections
        // alive for 20 minutes.
        ConnectionPool pool = new ConnectionPool(20, 20, TimeUnit.MINUTES);
        // EngineRetryInterceptor sits in the chain alongside OkHttp's own connection-failure
        // retry, and the 30 s connect and read limits bound how long the thread blocks.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectionPool(pool)
                .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .addInterceptor(new EngineRetryInterceptor())
                .retryOnConnectionFailure(true).build();
        Call call = okHttpClient.newCall(unit.createRequest(context, adId));
        try {
            if (callback != null) {
                Response response = call.execute();
                if (response.isSuccessful()) {
                    whenTrackSuccessfully(context, unit);
                    // The status message is read before the body is closed, and only the message,
                    // not the body, is passed to success().
                    final String msgSuccess = response.message();
                    response.body().close();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(msgSuccess);
                        }
                    });
                } else {
                    whenTrackUnsuccessfully(context, unit);
                    // string() reads and closes the body, so the failure callback receives the
                    // server's response text.
                    final String msgFailed = response.body().string();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.failed(msgFailed);
                        }
                    });
                }

            } else {
                Response response = call.execute();
                // Without a callback the body is closed at once, since only the status code
                // decides the outcome.
                response.body().close();
                if (!response.isSuccessful()) {
                    whenTrackUnsuccessfully(context, unit);
                } else {
                    whenTrackSuccessfully(context, unit);
                }
            }
        } catch (final Exception e) {
            // Any exception counts as a failure, including one raised while reading the body or
            // updating preferences after a response arrived.
            Log.e("->TrackEngine", "track@55 --> " + e.toString());
            whenTrackUnsuccessfully(context, unit);
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.failed(e.toString());
                    }
                });
            }
        }
    }

    /**
     * Stores the order only on a first attempt, so a failed retry leaves the existing record as it
     * is.
     */
    private void whenTrackUnsuccessfully(Context context, TrackUnit unit) {
        if (mIsTrackFailedUnit) {
            return;
        }
        unit.addFailedTrackInfo(context);
    }

    /**
     * Only retries remove a record, since a first attempt that succeeds has nothing stored; the
     * flag is cleared afterwards.
     */
    private void whenTrackSuccessfully(Context context, TrackUnit unit) {
        if (!mIsTrackFailedUnit) {
            return;
        }
        unit.removeSuccessTrackInfo(context);
        mIsTrackFailedUnit = false;
    }

    /**
     * Builds a TLS context with the platform default trust managers, because null is passed, and a
     * fresh SecureRandom; returns null if the context cannot be created or initialised.
     */
    public static SSLSocketFactory createTrustAllSSLFactory(TrustAllManager trustAllManager) {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, (TrustManager[]) null, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ssfFactory;
    }

    public static HostnameVerifier createTrustAllHostnameVerifier() {
        // The default verifier is captured once here, and the returned verifier passes every check
        // through to it.
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            public boolean verify(String s, SSLSession sslSession) {
                return defaultVerifier.verify(s, sslSession);
            }
        };

        return hostnameVerifier;
    }

}
