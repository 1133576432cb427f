package call.recorder.phone.recording.dialpad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Toast;

import call.recorder.phone.recording.R;

/**
 * SIM calling helpers of the dial pad and the service-number buttons.
 */
public class Utils {

    public static final int REQUEST_CODE_PICK_CONTACT = 102;

    /**
     * Contact picker over phone numbers; the chosen row comes back to onActivityResult, its
     * number in the "data1" column.
     */
    public static void openContacts(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.activity_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dials the number over the SIM (the callers hold CALL_PHONE).
     */
    public static void callPhone(String number, Context context) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        DialerUtils.startActivityWithErrorToast(context, intent);
    }
}
