package call.recorder.phone.recording.billing.util;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to Play Billing for a screen, reads the subscriptions the user holds and starts
 * purchase flows. Every outcome reaches the screen as onPurchasesUpdated or onBillingError, so a
 * screen that waits on billing (the splash) always hears back.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final List<Purchase> mPurchases = new ArrayList<>();
    private BillingClient mBillingClient;
    private boolean mIsServiceConnected;
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, @BillingResponse int result);

        void onPurchasesUpdated(List<Purchase> purchases);

        void onBillingError(@BillingResponse int responseCode);
    }

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();
        // Setup ends with the purchases the user holds being reported.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished();
                queryPurchases();
            }
        });
    }

    /**
     * Result of a purchase flow (and of the purchase query below). Anything but OK with a list,
     * including a cancelled or refused flow, is passed on as a billing error.
     */
    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        if (resultCode == BillingResponse.OK && purchases != null) {
            mPurchases.addAll(purchases);
            mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
        } else {
            Log.w(TAG, "onPurchasesUpdated() resultCode: " + resultCode);
            mBillingUpdatesListener.onBillingError(resultCode);
        }
    }

    public void initiatePurchaseFlow(String skuId, @BillingClient.SkuType String billingType) {
        initiatePurchaseFlow(skuId, null, billingType);
    }

    public void initiatePurchaseFlow(final String skuId, final ArrayList<String> oldSkus,
            final @BillingClient.SkuType String billingType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSku(skuId)
                        .setType(billingType)
                        .setOldSkus(oldSkus)
                        .build();
                mBillingClient.launchBillingFlow(mActivity, params);
            }
        });
    }

    /** Reports the subscriptions the user holds through onPurchasesUpdated (an empty list if none). */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                if (result.getResponseCode() != BillingResponse.OK) {
                    mBillingUpdatesListener.onBillingError(result.getResponseCode());
                    return;
                }
                mPurchases.clear();
                onPurchasesUpdated(BillingResponse.OK, result.getPurchasesList());
            }
        });
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    public void destroy() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingResponse int billingResponseCode) {
                mBillingClientResponseCode = billingResponseCode;
                if (billingResponseCode == BillingResponse.OK) {
                    mIsServiceConnected = true;
                    executeOnSuccess.run();
                } else {
                    mBillingUpdatesListener.onBillingError(billingResponseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
                mBillingUpdatesListener.onBillingError(BillingResponse.SERVICE_DISCONNECTED);
            }
        });
    }

    /** Runs the request now if connected, else after reconnecting; nothing after destroy(). */
    private void executeServiceRequest(Runnable runnable) {
        if (mBillingClient == null) {
            return;
        }
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }
}
