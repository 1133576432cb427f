/*
 * Shows a record button that opens the dial pad once storage and phone permissions are held, and
 * otherwise guides the user through granting them, while reflecting subscription state from
 * billing. A button click either requests both permission groups or, if an earlier denial was
 * stored as permanent, opens the app settings. Answers come back through
 * onRequestPermissionsResult, which the helper splits into onPermissionsGranted and
 * onPermissionsDenied. A return from the settings screen is handled in onActivityResult. The
 * BillingManager lives from onCreateView to onDestroy, purchases are queried when the page becomes
 * visible, and onPurchasesUpdated stores the subscription details, posts EventBus events and
 * toggles the banner and the permission hint.
 */
package call.recorder.phone.recording.record;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.billing.SubscriptionActivity;
import call.recorder.phone.recording.billing.util.BillingManager;
import call.recorder.phone.recording.dialpad.DialpadActivity;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.RequestPermissionHelper;
import call.recorder.phone.recording.utility.Setting;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;
import call.recorder.phone.recording.utility.eventbus.FinishNotSubsEvent;
import call.recorder.phone.recording.utility.eventbus.PurchaseUpdateSucceedEvent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts both as the billing listener for the BillingManager it creates and as the permission
 * callback target for RequestPermissionHelper.
 */
public class RecordFragment extends Fragment implements
        BillingManager.BillingUpdatesListener, RequestPermissionHelper.PermissionCallbacks {
    private static final int REQUEST_CODE_STORAGE = 101;
    private static final int REQUEST_CODE_CALL = 102;
    /**
     * Request code used for the combined storage-and-call request; onPermissionsGranted only
     * reacts to this code.
     */
    private static final int REQUEST_CODE_STORAGE_CALL = 103;

    private ImageView mCallBtn;

    /**
     * Created in onCreateView, so it is null until the view exists; the callers below check for
     * null before using it.
     */
    private BillingManager mBillingManager;
    /**
     * Holds the last matching subscription purchase seen by onPurchasesUpdated, kept across calls
     * as fields.
     */
    private Purchase mPurchase;
    private String mSku = "";
    private boolean mIsSubs;
    private LinearLayout mSubsTipsLayout;
    private TextView mSubsTipsText;
    private ImageView mSubsTipsImg;
    /**
     * Set to true in onPermissionsDenied when the denial is permanent; once either flag is true,
     * the record button opens app settings instead of asking again.
     */
    private static final String PREF_BOOLEAN_CALL_DENIED = "boolean_call_denied";
    public static final String PREF_BOOLEAN_STORAGE_DENIED = "boolean_storage_denied";
    private TextView mPermissionNeedsText;

    public RecordFragment() {
        // Required empty public constructor
    }

    public static RecordFragment newInstance() {
        return new RecordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the host calls onCreateOptionsMenu and onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        mCallBtn = (ImageView) view.findViewById(R.id.btn_call);
        mCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment is detached, when there is no activity
                // to check permissions against or to start from.
                if (getActivity() == null) {
                    return;
                }
                EventLogger.logEvent(getActivity(), "record_button_click");
                if (!RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_STORAGE_CALL)) {
                    EventLogger.logEvent(getActivity(), "grant_to_record_click_inapp");
                    boolean denyStorage = SharedPreferencesUtil.getBoolean(PREF_BOOLEAN_STORAGE_DENIED, false);
                    boolean denyCall = SharedPreferencesUtil.getBoolean(PREF_BOOLEAN_CALL_DENIED, false);
                    // After a stored permanent denial the code skips the request and sends the
                    // user to the app settings screen; the return is handled in onActivityResult.
                    if (denyStorage || denyCall) {
                        RequestPermissionHelper.openAppSettings(getActivity());
                        return;
                    }
                    // The request is asynchronous, so the checks below run before the user answers
                    // and log which prompt is being shown from the current state. For example,
                    // with storage held and call missing, "permission_phone_show_in" is logged.
                    RequestPermissionHelper.requestPermissions(RecordFragment.this,
                            REQUEST_CODE_STORAGE_CALL, Setting.PERM_STORAGE_CALL);
                    if (!RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_STORAGE) &&
                            RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_CALL)) {
                        EventLogger.logEvent(getActivity(), "permission_storage_show_in");
                    } else if (!RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_CALL) &&
                            RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_STORAGE)) {
                        EventLogger.logEvent(getActivity(), "permission_phone_show_in");
                    } else {
                        EventLogger.logEvent(getActivity(), "permission_record_show_in");
                    }
                } else {
                    // Both groups are already held, so the dial pad opens directly.
                    startActivity(new Intent(getActivity(), DialpadActivity.class));
                }
            }
        });

        // Permission hint, shown by onPurchasesUpdated when the user is subscribed but lacks a
        // group, and hidden once both are held.
        mPermissionNeedsText = (TextView) view.findViewById(R.id.tv_subs_permission_needs);
        mSubsTipsLayout = (LinearLayout) view.findViewById(R.id.subs_tips_layout);
        mSubsTipsText = (TextView) view.findViewById(R.id.tv_subs);
        mSubsTipsImg = (ImageView) view.findViewById(R.id.iv_close);

        mSubsTipsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Adjust.trackEvent(new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN"));
                // Opens the subscription screen tagged with "subsBanner" in the "fromWhere" extra,
                // so that screen can tell where it was opened from.
                Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                intent.putExtra("fromWhere", "subsBanner");
                startActivity(intent);
            }
        });

        mSubsTipsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(getActivity(), "subs_banner_button_close");
                // Hides the banner only for this view; a later onPurchasesUpdated without a
                // subscription makes it visible again.
                mSubsTipsLayout.setVisibility(View.GONE);
            }
        });

        // Billing
        mBillingManager = new BillingManager(getActivity(), this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onCreateView may never have run, leaving the manager null.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Purchases are only queried when the billing client reports OK; the result arrives
            // later in onPurchasesUpdated.
            if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponse.OK) {
                mBillingManager.queryPurchases();
            }
            if (getActivity() == null) {
                return;
            }
            // Covers permissions granted while the page was hidden, for example in the settings
            // screen.
            if (RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_STORAGE_CALL) &&
                    mPermissionNeedsText != null) {
                mPermissionNeedsText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper turns the raw arrays into onPermissionsGranted and onPermissionsDenied calls
        // on this fragment.
        RequestPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (getActivity() == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_STORAGE_CALL) {
            // Checks the real permission state rather than trusting perms alone, so the dial pad
            // opens only when both groups are held; otherwise only the group that was just granted
            // is logged.
            if (RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_STORAGE_CALL)) {
                EventLogger.logEvent(getActivity(), "permission_record_got_in");
                if (mPermissionNeedsText != null) {
                    mPermissionNeedsText.setVisibility(View.GONE);
                }
                startActivity(new Intent(getActivity(), DialpadActivity.class));
            } else {
                // The first entry of each group stands for that group when matching against the
                // returned list.
                if (perms.contains(Setting.PERM_STORAGE[0]) &&
                        RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_STORAGE)) {
                    EventLogger.logEvent(getActivity(), "permission_storage_got_in");
                }
                if (perms.contains(Setting.PERM_CALL[0]) &&
                        RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_CALL)) {
                    EventLogger.logEvent(getActivity(), "permission_phone_got_in");
                }
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (getActivity() == null) {
            return;
        }
        // Logs one failure event: both groups missing, or else whichever denied group is still
        // missing, checked storage first.
        if (!RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_STORAGE) &&
                !RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_CALL)) {
            EventLogger.logEvent(getActivity(), "permission_record_failed_in");
        } else if (perms.contains(Setting.PERM_STORAGE[0]) &&
                !RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_STORAGE)) {
            EventLogger.logEvent(getActivity(), "permission_storage_failed_in");
        } else if (perms.contains(Setting.PERM_CALL[0]) &&
                !RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_CALL)) {
            EventLogger.logEvent(getActivity(), "permission_phone_failed_in");
        }
        // On a permanent denial, a flag is stored for each group still missing. For example, with
        // storage held and call permanently denied, only PREF_BOOLEAN_CALL_DENIED is set, and the
        // next click goes to settings.
        if (RequestPermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
            if (!RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_STORAGE)) {
                SharedPreferencesUtil.putBoolean(PREF_BOOLEAN_STORAGE_DENIED, true);
                EventLogger.logEvent(getActivity(), "permission_storage_failed_in");
            }
            if (!RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_CALL)) {
                SharedPreferencesUtil.putBoolean(PREF_BOOLEAN_CALL_DENIED, true);
                EventLogger.logEvent(getActivity(), "permission_phone_failed_in");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getActivity() == null) {
            return;
        }
        // Request code of the app settings screen (RequestPermissionHelper.openAppSettings)
        if (requestCode == RequestPermissionHelper.SETTINGS_REQUEST_CODE) {
            // resultCode is not consulted; the actual permission state after returning decides
            // what is logged and whether the dial pad opens.
            if (RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_STORAGE)) {
                EventLogger.logEvent(getActivity(), "permission_storage_got_in");
            }
            if (RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_CALL)) {
                EventLogger.logEvent(getActivity(), "permission_phone_got_in");
            }
            if (RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_STORAGE_CALL)) {
                EventLogger.logEvent(getActivity(), "permission_record_got_in");
                startActivity(new Intent(getActivity(), DialpadActivity.class));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBillingClientSetupFinished() {

    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // A null or empty list means no active subscription.
        if (purchases == null || purchases.isEmpty()) {
            mIsSubs = false;
        } else {
            for (Purchase p : purchases) {
                String sku = p.getSku();
                // Only these product ids count as a subscription; if several match, the last one
                // in the list sets mSku and mPurchase.
                if (sku.equals("crp_one_month") || sku.equals("crp_3_month") ||
                        sku.equals("crp_1_week") || sku.equals("crp_1_years") ||
                        sku.equals("crp_one_year") || sku.equals("crp_one_week") ||
                        sku.equals("crp_1_month") || sku.equals("crp_1_year")) {
                    mIsSubs = true;
                    mSku = sku;
                    mPurchase = p;
                }
            }
        }

        if (mIsSubs) {
            // The product id, order id, token and purchase time are written to shared preferences
            // for other parts of the app to read.
            SharedPreferencesUtil.putString("pref_subs_content", mSku);

            if (mPurchase != null) {
                SharedPreferencesUtil.putString("pref_subs_order_id", mPurchase.getOrderId());
                SharedPreferencesUtil.putString("pref_subs_product_id", mSku);
                SharedPreferencesUtil.putString("pref_subs_purchase_token", mPurchase.getPurchaseToken());
                SharedPreferencesUtil.putLong("pref_subs_purchase_time", mPurchase.getPurchaseTime());
            }

            PurchaseUpdateSucceedEvent event = new PurchaseUpdateSucceedEvent();
            // Lets other components react to a confirmed subscription.
            EventBus.getDefault().post(event);

            Utils.startServiceForegroundNotification(getActivity());
            // A subscribed user who lacks either permission group sees the hint; otherwise it is
            // hidden.
            if (!RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_STORAGE) ||
                    !RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_CALL)) {
                if (mPermissionNeedsText != null) {
                    mPermissionNeedsText.setVisibility(View.VISIBLE);
                }
            } else {
                if (mPermissionNeedsText != null) {
                    mPermissionNeedsText.setVisibility(View.GONE);
                }
            }
            // Subscribed users no longer see the subscription banner.
            if (mSubsTipsLayout != null) {
                mSubsTipsLayout.setVisibility(View.GONE);
            }

            if (getActivity() != null) {
                // Rebuilds the options menu, which runs onPrepareOptionsMenu again.
                getActivity().invalidateOptionsMenu();
            }
        } else {
            // Not subscribed: the banner is shown again, stored details are reset to empty strings
            // and 0, and FinishNotSubsEvent is posted.
            if (mSubsTipsLayout != null) {
                mSubsTipsLayout.setVisibility(View.VISIBLE);
            }

            SharedPreferencesUtil.putString("pref_subs_content", "");
            SharedPreferencesUtil.putString("pref_subs_order_id", "");
            SharedPreferencesUtil.putString("pref_subs_product_id", "");
            SharedPreferencesUtil.putString("pref_subs_purchase_token", "");
            SharedPreferencesUtil.putLong("pref_subs_purchase_time", 0L);
            FinishNotSubsEvent finishEvent = new FinishNotSubsEvent();
            EventBus.getDefault().post(finishEvent);
        }
    }

    @Override
    public void onConsumeFinished(String token, @BillingClient.BillingResponse int result) {

    }

    @Override
    public void onBillingError(@BillingClient.BillingResponse int errorCode) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items already in the menu so only those from menu_record remain after inflation.
        menu.clear();
        inflater.inflate(R.menu.menu_record, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The record_switch item is removed each time the menu is prepared, before the base class
        // handles it.
        menu.removeItem(R.id.record_switch);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // The case has no action of its own and falls through to the base class handling.
            case R.id.record_switch:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
