/*
 * Screen with a close button, a keypad button that shows a DialpadFragment in R.id.dialpad_layout,
 * and a contacts button that opens the contact picker once contact permission is held.
 * RequestPermissionHelper routes permission results to onPermissionsGranted and
 * onPermissionsDenied. A permanent denial is saved in a preference, so later taps open app
 * settings instead of asking again. When a contact result comes back, the number it carries, with
 * dashes removed, is handed to a newly created dialpad fragment as "num_from_contact". Pressing
 * back hides a visible dialpad before falling back to the default behavior.
 */
package call.recorder.phone.recording.dialpad;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.utility.RequestPermissionHelper;
import call.recorder.phone.recording.utility.Setting;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;

import java.util.List;

public class DialpadActivity extends AppCompatActivity implements RequestPermissionHelper.PermissionCallbacks {

    private ImageView mCloseBtn;
    private LinearLayout mKeypadBtn;
    private LinearLayout mContactsBtn;
    /**
     * Null until the keypad button or a contact result first creates it.
     */
    private DialpadFragment mDialpadSysFragment;

    /**
     * Identifies the contact-permission request when results come back through the helper
     * callbacks.
     */
    private final static int REQUEST_CODE_CONTACT = 101;
    /**
     * Set to true once contact permission is found permanently denied. After that, the contacts
     * button sends the user to app settings, because asking again would show no dialog.
     */
    private static final String PREF_BOOLEAN_CONTACT_DENIED = "boolean_contact_denied";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialpad);

        mCloseBtn = (ImageView) findViewById(R.id.btn_close);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mKeypadBtn = (LinearLayout) findViewById(R.id.keypad_layout);
        mKeypadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialpad fragment is created once and later only shown again. Back only hides
                // it, so the next open shows the same instance.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                if (mDialpadSysFragment == null) {
                    mDialpadSysFragment = new DialpadFragment();
                    ft.add(R.id.dialpad_layout, mDialpadSysFragment);
                } else {
                    ft.show(mDialpadSysFragment);
                }
                mDialpadSysFragment.setAnimate(true);
                ft.commit();
            }
        });

        mContactsBtn = (LinearLayout) findViewById(R.id.contacts_layout);
        mContactsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!RequestPermissionHelper.hasPermissions(DialpadActivity.this, Setting.PERM_CONTACT)) {
                    // When the permission is missing, the saved flag decides between opening
                    // settings and showing the system request dialog.
                    boolean permissionDenied = SharedPreferencesUtil.getBoolean(PREF_BOOLEAN_CONTACT_DENIED, false);
                    if (permissionDenied) {
                        RequestPermissionHelper.openAppSettings(DialpadActivity.this);
                    } else {
                        RequestPermissionHelper.requestPermissions(DialpadActivity.this, REQUEST_CODE_CONTACT, Setting.PERM_CONTACT);
                    }
                } else {
                    Utils.openContacts(DialpadActivity.this);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // When there is no dialpad, or it is already hidden, back falls through to the default
        // behavior of the activity.
        if (mDialpadSysFragment != null && !mDialpadSysFragment.isHidden()) {
            ft.hide(mDialpadSysFragment);
            mDialpadSysFragment.setAnimate(true);
            ft.commit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the helper sort the raw results into this activity's Granted and Denied
        // callbacks.
        RequestPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == REQUEST_CODE_CONTACT) {
            if (perms.contains(Setting.PERM_CONTACT[0])) {
                boolean granted = RequestPermissionHelper.hasPermissions(this, Setting.PERM_CONTACT);
            }
            // Opens contacts only if every permission in PERM_CONTACT is now held, because this
            // callback can report a partial grant.
            if (RequestPermissionHelper.hasPermissions(this, Setting.PERM_CONTACT)) {
                Utils.openContacts(DialpadActivity.this);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (perms.contains(Setting.PERM_CONTACT[0])) {
            boolean granted = RequestPermissionHelper.hasPermissions(this, Setting.PERM_CONTACT);
        }
        // A one-time denial leaves the preference unchanged, so the next tap shows the request
        // dialog again.
        boolean permanentlyDenied = RequestPermissionHelper.somePermissionPermanentlyDenied(this, perms);
        if (permanentlyDenied) {
            boolean granted = RequestPermissionHelper.hasPermissions(this, Setting.PERM_CONTACT);
            if (!granted) {
                SharedPreferencesUtil.putBoolean(PREF_BOOLEAN_CONTACT_DENIED, true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Covers the return from app settings, opened when a denial was saved. If the user granted
        // contact permission there, the picker opens.
        if (requestCode == RequestPermissionHelper.SETTINGS_REQUEST_CODE && RequestPermissionHelper.hasPermissions(DialpadActivity.this, Setting.PERM_CONTACT)) {
            Utils.openContacts(DialpadActivity.this);
        }
        // Any result that carries data is treated as a picked contact URI, whatever its
        // requestCode or resultCode.
        if (data != null) {
            Uri contactData = data.getData();
            String num = null;

            Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
            if (cursor == null) {
                return;
            }
            // When several rows come back, the "data1" value of the last row is the one kept.
            while (cursor.moveToNext()) {
                num = cursor.getString(cursor.getColumnIndex("data1"));
            }
            cursor.close();
            if (num == null) {
                return;
            }
            // For example, "555-123-4567" becomes "5551234567"; spaces, brackets and other
            // characters are kept.
            String parseNum = num.replaceAll("-", "");

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (mDialpadSysFragment == null) {
                mDialpadSysFragment = new DialpadFragment();
                ft.add(R.id.dialpad_layout, mDialpadSysFragment);
            } else {
                // The old fragment is replaced rather than reused, because setArguments must be
                // called before a fragment is added to its manager. A fresh instance can receive
                // the number this way.
                ft.remove(mDialpadSysFragment);
                mDialpadSysFragment = new DialpadFragment();
                ft.add(R.id.dialpad_layout, mDialpadSysFragment);
            }
            mDialpadSysFragment.setAnimate(true);
            Bundle extras = new Bundle();
            extras.putString("num_from_contact", parseNum);
            mDialpadSysFragment.setArguments(extras);

            ft.commit();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
