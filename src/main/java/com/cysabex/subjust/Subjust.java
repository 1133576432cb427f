/*
 * Holds process-wide settings for reporting purchase orders to a tracking server and starts each
 * report on its own background thread. trackOrder first asks the Adjust SDK for the Google
 * advertising id. If the order then passes isOrderValid, it is handed to a new TrackEngine. A
 * first attempt may store a failed order in SharedPreferences, and checkWildOrders later rebuilds
 * those stored orders and sends them again through the retry path. The API key and Android id must
 * be set before orders are built, because TrackUnit.Builder.build copies them from this singleton.
 */
package com.cysabex.subjust;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cysabex.subjust.internal.TrackCallback;
import com.cysabex.subjust.internal.TrackEngine;
import com.cysabex.subjust.internal.TrackUnit;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * [ 交易订单信息向服务器与sdk的多次跟踪 ]
 */
public class Subjust {

    private String mTrackUrl; // 跟踪交易数据的URL
    private String mApiKey;
    private int mMaxRetryTimes; // sdk内部当跟踪失败时重试的最大数目
    private String mAndroidId; // 设备的android_id

    /**
     * Name of the SharedPreferences file holding failed orders; PREF_SUFFIX_SET is the key in that
     * file listing the purchase-time suffixes of the stored orders.
     */
    public final static String TRACK_UNIT_FAILED_RECORD = "track_unit_failed_record";
    public final static String PREF_SUFFIX_SET = "suffix_set";

    /**
     * Starts with a built-in tracking URL; setTrackUrl can replace it, and an empty value makes
     * TrackEngine.track throw.
     */
    private Subjust() {
        mTrackUrl = "https://plus.tracker.example/MavlBackend/andr_callrecorder/public/?service=App.Credit.Adjust";
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and JVM class
     * initialisation runs this only once even with concurrent callers.
     */
    private static class InstanceHolder {
        private static final Subjust instance = new Subjust();
    }

    public static Subjust getInstance() {
        return InstanceHolder.instance;
    }

    public Subjust setTrackUrl(String trackUrl) {
        this.mTrackUrl = trackUrl;
        return this;
    }

    public String getTrackUrl() {
        return mTrackUrl;
    }

    public Subjust setApiKey(String apiKey) {
        this.mApiKey = apiKey;
        return this;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public Subjust setAndroidId(String androidId) {
        this.mAndroidId = androidId;
        return this;
    }

    public String getAndroidId() {
        return mAndroidId;
    }

    public Subjust setMaxRetryTimes(int maxRetryTime) {
        this.mMaxRetryTimes = maxRetryTime;
        return this;
    }

    public int getMaxRetryTimes() {
        return mMaxRetryTimes;
    }

    /**
     * 向服务器跟踪交易订单信息
     * 首次跟踪失败时，订单记录会存入sharedPreferences中，
     * 之后可调用{@link #checkWildOrders(Context)} 进行再次跟踪，再次跟踪成功后记录会被移除
     *
     * @param context
     */
    public void trackOrder(@NonNull Context context, @NonNull TrackUnit unit) {
        trackOrder(context, unit, null, true);
    }

    public void trackOrder(@NonNull Context context, @NonNull TrackUnit unit, TrackCallback callback) {
        trackOrder(context, unit, callback, true);
    }

    private void trackOrder(@NonNull final Context context, @NonNull final TrackUnit unit, final TrackCallback callback, final boolean firstTry) {
        Adjust.getGoogleAdId(context, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String s) {
                // An invalid order, for example one with an empty purchase token or with no API
                // key set, is dropped here: no callback fires and nothing is stored for retry.
                if (unit.isOrderValid()) {
                    final String tmpAdId = s;
                    // A fresh thread is needed because TrackEngine.track blocks on the network
                    // call.
                    new Thread() {
                        @Override
                        public void run() {
                            // A first try goes through track, which stores the order if it fails;
                            // a retry goes through trackAgain, which instead removes the stored
                            // record on success.
                            if (firstTry) {
                                TrackEngine trackEngine = new TrackEngine();
                                trackEngine.track(context, tmpAdId, unit, callback);
                            } else {
                                TrackEngine trackEngine = new TrackEngine();
                                trackEngine.trackAgain(context, tmpAdId, unit, callback);
                            }
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * 检查是否有未跟踪成功的交易单信息进行二次跟踪
     * 仅读取{@link Context#getSharedPreferences(String, int)}中的交易数据，并向服务器重跟踪
     *
     * @param context
     */
    public void checkWildOrders(@NonNull Context context) {
        checkWildOrders(context, null);
    }

    public void checkWildOrders(@NonNull Context context, TrackCallback callback) {
        SharedPreferences pref = context.getSharedPreferences(TRACK_UNIT_FAILED_RECORD, Context.MODE_PRIVATE);
        Map<String, ?> allWildOrder = pref.getAll();
        // 如果null or没有存任何数据则不需要重试
        if (allWildOrder == null || allWildOrder.isEmpty()) {
            return;
        }

        // Each suffix is a purchase time, used to build the preference keys of one stored order.
        Set<String> suffixSet = pref.getStringSet(PREF_SUFFIX_SET, new HashSet<String>());
        Iterator<String> iter = suffixSet.iterator();
        TrackUnit unit;
        while (iter.hasNext()) {
            String suffix = iter.next();
            if (!TextUtils.isEmpty(suffix)) {
                // The rebuilt unit takes its API key and Android id from the current settings, not
                // from storage, and has an empty order type because order type is never stored.
                unit = new TrackUnit.Builder(context, suffix).build();
                // Each stored order is sent on its own thread, so the requests may overlap and
                // callbacks can arrive in any order.
                trackOrder(context, unit, callback, false);
            }
        }
    }

}
