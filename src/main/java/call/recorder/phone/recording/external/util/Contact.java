package call.recorder.phone.recording.external.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

/**
 * A phone number and the name the address book gives it, if any.
 */
public class Contact {

    private static Context sContext;

    private final String mNumber;
    private String mName;

    private Contact(String number) {
        mNumber = number;
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Looks the number up in the contacts (one indexed query, on this thread). Without the
     * contacts permission the number counts as unknown.
     */
    public static Contact get(String number, boolean canBlock) {
        Contact contact = new Contact(number);
        if (sContext == null || TextUtils.isEmpty(number) || ContextCompat.checkSelfPermission(sContext,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return contact;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = null;
        try {
            cursor = sContext.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                contact.mName = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contact;
    }

    public boolean existsInDatabase() {
        return !TextUtils.isEmpty(mName);
    }

    /**
     * The contact's name, or the number when it is not a contact.
     */
    public String getName() {
        return existsInDatabase() ? mName : mNumber;
    }
}
