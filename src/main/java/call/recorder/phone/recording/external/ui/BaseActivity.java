package call.recorder.phone.recording.external.ui;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import call.recorder.phone.recording.utility.EventLogger;

/**
 * Base screen: knows whether it is gone, and runs code behind a runtime permission request.
 */
public class BaseActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_PERFORM_PERMISSION = 1001;

    private PermissionCallback mPermissionCallback;

    /**
     * hasPermission: the permissions are held, run the code. allowPermission: the user accepted
     * the explanation and the system prompt follows. noPermission: refused.
     */
    public interface PermissionCallback {
        void hasPermission();

        void allowPermission();

        void noPermission();
    }

    public boolean isActivityDestroyed() {
        return isFinishing() || isDestroyed();
    }

    /**
     * Calls back hasPermission at once when every permission is held. Otherwise logs requestEvent
     * and asks, after an explanation dialog (title, des, grant button) when showDialog is set.
     */
    public void performCodeWithPermission(final PermissionCallback callback, String title, String des,
                                          String grant, boolean showDialog, String requestEvent,
                                          final String... permissions) {
        if (hasPermissions(permissions)) {
            callback.hasPermission();
            return;
        }
        mPermissionCallback = callback;
        EventLogger.logEvent(this, requestEvent);
        if (!showDialog) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERFORM_PERMISSION);
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(des)
                .setPositiveButton(grant, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.allowPermission();
                        ActivityCompat.requestPermissions(BaseActivity.this, permissions,
                                REQUEST_CODE_PERFORM_PERMISSION);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mPermissionCallback = null;
                        callback.noPermission();
                    }
                })
                .show();
    }

    private boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERFORM_PERMISSION || mPermissionCallback == null) {
            return;
        }
        PermissionCallback callback = mPermissionCallback;
        mPermissionCallback = null;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.hasPermission();
        } else {
            callback.noPermission();
        }
    }
}
