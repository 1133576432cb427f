/*
 * First page of the permission guide: its button requests the storage and phone groups together,
 * or opens the app's system settings once a permanent denial has been stored in shared
 * preferences. Results come back through onRequestPermissionsResult to RequestPermissionHelper,
 * which calls onPermissionsGranted or onPermissionsDenied on this fragment. Returns through
 * onActivityResult are checked again. Each path logs analytics events, and when both groups are
 * held a DataSynEvent is posted on the default EventBus. The two denial flags are the only state
 * kept between calls: the denied callback writes them and the click handler reads them.
 */
package call.recorder.phone.recording.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.RequestPermissionHelper;
import call.recorder.phone.recording.utility.Setting;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.eventbus.DataSynEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * a simple {@link Fragment} subclass.
 */
public class BasePermissionFragment extends Fragment implements RequestPermissionHelper.PermissionCallbacks {
    /**
     * Request codes tell the callbacks apart. The click handler only ever issues
     * REQUEST_CODE_STORAGE_CALL; the other two are matched in onPermissionsGranted, but their
     * cases do nothing.
     */
    private static final int REQUEST_CODE_STORAGE = 101;
    private static final int REQUEST_CODE_CALL = 102;
    private static final int REQUEST_CODE_STORAGE_CALL = 103;
    /**
     * Preference keys for flags that onPermissionsDenied sets to true after a permanent denial.
     * Nothing here resets them, so once either is true every later click opens app settings.
     */
    private static final String PREF_BOOLEAN_STORAGE_DENIED = "boolean_storage_denied";
    private static final String PREF_BOOLEAN_CALL_DENIED = "boolean_call_denied";


    public BasePermissionFragment() {
        // Required empty public constructor
    }

    public static BasePermissionFragment newInstance() {
        BasePermissionFragment fragment = new BasePermissionFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_base_permission, container, false);
        EventLogger.logEvent(getActivity(), "permission_page1_show");

        Button grantBtn = (Button) rootView.findViewById(R.id.tv_grant);
        grantBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) {
                    return;
                }
                EventLogger.logEvent(getActivity(), "grant_to_record_click");
                // When every permission in PERM_STORAGE_CALL is already held, a click only logs
                // the tap.
                if (!RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_STORAGE_CALL)) {
                    boolean isStoragePermanentlyDenied = SharedPreferencesUtil.getBoolean(PREF_BOOLEAN_STORAGE_DENIED, false);
                    boolean isCallPermanentlyDenied = SharedPreferencesUtil.getBoolean(PREF_BOOLEAN_CALL_DENIED, false);
                    // A recorded permanent denial sends the user to the settings screen instead of
                    // asking again.
                    if (isStoragePermanentlyDenied || isCallPermanentlyDenied) {
                        RequestPermissionHelper.openAppSettings(BasePermissionFragment.this);
                    } else {
                        RequestPermissionHelper.requestPermissions(BasePermissionFragment.this, REQUEST_CODE_STORAGE_CALL, Setting.PERM_STORAGE_CALL);
                        // Picks the event from what is missing when this check runs. If storage is
                        // missing but phone is held, it logs the storage event. If phone is
                        // missing but storage is held, it logs the phone event. In any other case
                        // it logs the combined record event.
                        if (!RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_STORAGE) && RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_CALL)) {
                            EventLogger.logEvent(getActivity(), "permission_storage_show");
                        } else if (!RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_CALL) && RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_STORAGE)) {
                            EventLogger.logEvent(getActivity(), "permission_phone_show");
                        } else {
                            EventLogger.logEvent(getActivity(), "permission_record_show");
                        }
                    }
                }

            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this fragment as the callbacks target, so the helper's verdict arrives in the two
        // methods below.
        RequestPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Callbacks can arrive while the fragment is detached; every branch needs the activity for
        // logging and checks.
        if (getActivity() == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_STORAGE:
                break;
            case REQUEST_CODE_CALL:
                break;
            case REQUEST_CODE_STORAGE_CALL:
                // Full success posts DataSynEvent so subscribers elsewhere can react. Otherwise a
                // group is logged as granted only if its first permission appears in this response
                // and the whole group is now held, so partial grants from earlier responses are
                // not logged again.
                if (RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_STORAGE_CALL)) {
                    EventBus.getDefault().post(new DataSynEvent());
                    EventLogger.logEvent(getActivity(), "permission_record_got");
                } else {
                    if (perms.contains(Setting.PERM_STORAGE[0]) && RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_STORAGE)) {
                        EventLogger.logEvent(getActivity(), "permission_storage_got");
                    }
                    if (perms.contains(Setting.PERM_CALL[0]) && RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_CALL)) {
                        EventLogger.logEvent(getActivity(), "permission_phone_got");
                    }
                }
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (getActivity() == null) {
            return;
        }
        // Only the first matching branch logs. Both groups missing gives record_failed. Otherwise
        // storage or phone is blamed only if it was part of this response and is still missing.
        if (!RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_STORAGE) && !RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_CALL)) {
            EventLogger.logEvent(getActivity(), "permission_record_failed");
        } else if (perms.contains(Setting.PERM_STORAGE[0]) && !RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_STORAGE)) {
            EventLogger.logEvent(getActivity(), "permission_storage_failed");
        } else if (perms.contains(Setting.PERM_CALL[0]) && !RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_CALL)) {
            EventLogger.logEvent(getActivity(), "permission_phone_failed");
        }


        // After a permanent denial, each group still missing sets its flag, which turns the next
        // click into a settings redirect. Its failure event is logged again here, on top of the
        // one above.
        if (RequestPermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
            if (!RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_STORAGE)) {
                SharedPreferencesUtil.putBoolean(PREF_BOOLEAN_STORAGE_DENIED, true);
                EventLogger.logEvent(getActivity(), "permission_storage_failed");
            }
            if (!RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_CALL)) {
                SharedPreferencesUtil.putBoolean(PREF_BOOLEAN_CALL_DENIED, true);
                EventLogger.logEvent(getActivity(), "permission_phone_failed");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getActivity() == null) {
            return;
        }
        // Returning from the app settings screen (request code 16061) triggers a recheck, which
        // logs each group now held and posts DataSynEvent when both are held.
        if (requestCode == RequestPermissionHelper.SETTINGS_REQUEST_CODE) {
            if (RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_STORAGE)) {
                EventLogger.logEvent(getActivity(), "permission_storage_got");
            }
            if (RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_CALL)) {
                EventLogger.logEvent(getActivity(), "permission_phone_got");
            }
            if (RequestPermissionHelper.hasPermissions(getActivity(), Setting.PERM_STORAGE_CALL)) {
                EventBus.getDefault().post(new DataSynEvent());
                EventLogger.logEvent(getActivity(), "permission_record_got");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
