package call.recorder.phone.recording.billing.util;

import com.android.billingclient.api.BillingClient;

import java.util.Arrays;
import java.util.List;

public final class BillingConstants {

    private BillingConstants() {}

    // SKUs for our in-app products
    public static final String SKU_PREMIUM = "premium";
    public static final String SKU_GAS = "gas";

    // SKU for our subscription 1 week
    public static final String SKU_ONE_WEEK = "crp_1_week";

    // SKU for our subscription 1 year
    public static final String SKU_ONE_YEARLY = "crp_1_years";

    // SKU for ACR our subscription 1 year
    public static final String SKU_ACR_1_YEARLY = "acr_1_year";
    // SKU for ACR our subscription 1 week
    public static final String SKU_ACR_1_WEEK = "acr_1_week";

    // SKU for our subscription 3 month
    public static final String SKU_THREE_MONTHLY = "crp_3_month";
    // SKU for our subscription one month
    public static final String SKU_ONE_MONTHLY = "crp_one_month";

    // SKU for our old subscription one year
    public static final String SKU_OLD_ONE_YEARLY = "crp_one_year";
    // SKU for our old subscription one year
    public static final String SKU_OLD_1_YEARLY = "crp_1_year";

    // SKU for our old subscription 1 week
    public static final String SKU_OLD_ONE_WEEK = "crp_one_week";

    // SKU for our old subscription 1 month
    public static final String SKU_OLD_ONE_MONTHLY = "crp_1_month";

    /**
     * SKUs for in app product.
     */
    private static final String[] IN_APP_SKUS = new String[] {SKU_GAS, SKU_PREMIUM};

    /**
     * SKUs for subscriptions.
     */
    private static final String[] SUBSCRIPTIONS_SKUS = new String[] {SKU_ONE_MONTHLY, SKU_ONE_WEEK, SKU_ONE_YEARLY};

    public static final List<String> getSkuList(@BillingClient.SkuType String billingType) {
        return BillingClient.SkuType.INAPP.equals(billingType)
                ? Arrays.asList(IN_APP_SKUS) : Arrays.asList(SUBSCRIPTIONS_SKUS);
    }
}
