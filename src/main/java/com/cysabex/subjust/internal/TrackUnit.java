/*
 * Holds one purchase order and turns it into a signed form POST for the tracking server, along
 * with the SharedPreferences record used to retry it. The Builder either takes values from the
 * caller or reads a stored order back by its suffix, and build adds the API key and Android id
 * from the Subjust settings. Stored orders are keyed by a fixed prefix plus the purchase time. The
 * purchase time is also added to a shared set so that checkWildOrders can find the stored orders.
 */
package com.cysabex.subjust.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cysabex.subjust.Subjust;
import com.cysabex.subjust.tool.Tool;
import com.adjust.sdk.Adjust;

import java.util.HashSet;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * [ 订单信息对象 ]
 */
public class TrackUnit {

    private String mOrderId; // 订单ID
    private String mProductId; // 商品ID
    private String mPurchaseToken; // 商品购买成功时返回的token
    private String mPurchaseTime; // 商品的购买时间
    private String mOrderType; // 订单类型
    private String mApiKey; // 链接服务器的token
    private String mAndroidId; // Android ID

    private final static String PREF_ORDER_ID = "order_id_";
    private final static String PREF_PRODUCT_ID = "product_id_";
    private final static String PREF_PURCHASE_TOKEN = "purchase_token_";
    private final static String PREF_PURCHASE_TIME = "purchase_time_";

    /**
     * Every one of these defaults is overwritten by Builder.build, the only shown way to obtain an
     * instance.
     */
    private TrackUnit() {
        mOrderId = "";
        mProductId = "";
        mPurchaseToken = "";
        mPurchaseTime = "-1";
        mOrderType = "Unknown";
        mApiKey = "";
        mAndroidId = "";
    }

    /**
     * Purchase time, order type and Android id are not checked, so an order with an empty purchase
     * time still passes.
     */
    public boolean isOrderValid() {
        return !TextUtils.isEmpty(mOrderId) && !TextUtils.isEmpty(mProductId)
                && !TextUtils.isEmpty(mPurchaseToken) && !TextUtils.isEmpty(mApiKey);
    }

    /**
     * 创建跟踪数据的请求
     *
     * @param context
     */
    public Request createRequest(Context context, String gpsAdId) {
        // Null ids become empty strings, so neither the form fields nor the digest input contain
        // the text null.
        String sharedAdid = Adjust.getAdid();
        if (sharedAdid == null) {
            sharedAdid = "";
        }
        if (gpsAdId == null) {
            gpsAdId = "";
        }
        String packageName = context.getPackageName();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("adid", sharedAdid); //adjust的用户ID
        builder.add("android_id", mAndroidId);
        builder.add("gps_adid", gpsAdId);
        builder.add("packageName", packageName);
        builder.add("orderId", mOrderId);
        builder.add("productId", mProductId);
        builder.add("purchaseToken", mPurchaseToken);
        builder.add("purchaseTime", mPurchaseTime);
        builder.add("order_type", mOrderType);
        builder.add("platform", "android");
        //验签
        builder.add("md5", Tool.translateMd5(sharedAdid + mAndroidId + gpsAdId
                + mOrderId + packageName + mProductId + mPurchaseTime
                + mPurchaseToken + mApiKey));

        String dateTime = Tool.getCurrentDate();
        // The same constant 1 sent in the Uid header is hashed together with the timestamp and the
        // API key to form Randkey.
        String randKey = Tool.translateMd5("1" + dateTime + mApiKey);

        return new Request.Builder()
                .url(Subjust.getInstance().getTrackUrl())
                .post(builder.build())
                .addHeader("Uid", "1")
                .addHeader("Timestamp", dateTime)
                .addHeader("Randkey", randKey)
                .build();
    }

    /**
     * 当跟踪订单失败时，请求调用次方法将跟踪记录加入sharedpreference中
     *
     * @param context
     */
    public void addFailedTrackInfo(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Subjust.TRACK_UNIT_FAILED_RECORD, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Each field gets its own key built from the purchase time, e.g. purchase time 1500 writes
        // order_id_1500, product_id_1500 and so on. A second order with the same purchase time
        // overwrites the first, and order type is not saved.
        editor.putString(PREF_ORDER_ID + mPurchaseTime, mOrderId);
        editor.putString(PREF_PRODUCT_ID + mPurchaseTime, mProductId);
        editor.putString(PREF_PURCHASE_TOKEN + mPurchaseTime, mPurchaseToken);
        editor.putString(PREF_PURCHASE_TIME + mPurchaseTime, mPurchaseTime);
        // Copied into a new set because the set returned by getStringSet must not be modified in
        // place.
        Set<String> suffixSet = new HashSet<>(pref.getStringSet(Subjust.PREF_SUFFIX_SET, new HashSet<String>()));
        suffixSet.add(mPurchaseTime);
        editor.putStringSet(Subjust.PREF_SUFFIX_SET, suffixSet);
        // commit writes synchronously, which fits the background thread that track runs on.
        editor.commit();
    }

    /**
     * 当跟踪订单成功时，请求调用次方法将跟踪记录从sharedpreference中移除
     *
     * @param context
     */
    public void removeSuccessTrackInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Subjust.TRACK_UNIT_FAILED_RECORD, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Removes the four field keys that addFailedTrackInfo wrote, using the same purchase-time
        // suffix.
        editor.remove(PREF_ORDER_ID + mPurchaseTime);
        editor.remove(PREF_PRODUCT_ID + mPurchaseTime);
        editor.remove(PREF_PURCHASE_TOKEN + mPurchaseTime);
        editor.remove(PREF_PURCHASE_TIME + mPurchaseTime);
        editor.commit();
    }

    public static class Builder {
        private String orderId;
        private String productId;
        private String purchaseToken;
        private String purchaseTime;
        private String orderType;

        public Builder() {
            orderId = "";
            productId = "";
            purchaseToken = "";
            // Unlike the TrackUnit defaults, purchase time and order type start empty here, and
            // build copies these values over the defaults.
            purchaseTime = "";
            orderType = "";
        }

        /**
         * Reads a stored order back. A missing field key yields an empty string, which makes
         * isOrderValid fail, and a missing time becomes -1.
         */
        public Builder(Context context, @NonNull String suffix) {
            SharedPreferences pref = context.getSharedPreferences(Subjust.TRACK_UNIT_FAILED_RECORD, Context.MODE_PRIVATE);
            orderId = pref.getString(PREF_ORDER_ID + suffix, "");
            productId = pref.getString(PREF_PRODUCT_ID + suffix, "");
            purchaseToken = pref.getString(PREF_PURCHASE_TOKEN + suffix, "");
            purchaseTime = pref.getString(PREF_PURCHASE_TIME + suffix, "-1");
            orderType = "";
        }

        public Builder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public Builder setPurchaseTime(String purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        public Builder setOrderType(String orderType) {
            this.orderType = orderType;
            return this;
        }

        public TrackUnit build() {
            TrackUnit unit = new TrackUnit();
            unit.mOrderId = this.orderId;
            unit.mProductId = this.productId;
            unit.mPurchaseTime = this.purchaseTime;
            unit.mPurchaseToken = this.purchaseToken;
            unit.mOrderType = this.orderType;
            // Read from the Subjust singleton at build time, so a unit built before setApiKey is
            // called carries a null key and fails isOrderValid.
            unit.mApiKey = Subjust.getInstance().getApiKey();
            unit.mAndroidId = Subjust.getInstance().getAndroidId();
            return unit;
        }
    }

}
