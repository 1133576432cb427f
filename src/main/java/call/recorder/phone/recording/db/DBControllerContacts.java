/*
 * Reads the device contacts provider to turn phone numbers into names and photo thumbnail URIs,
 * and to build ExcludedContact and ContactObject lists of contacts paired with their numbers.
 * Every public method first checks READ_CONTACTS through PermissionHelper. Without it, each
 * returns an empty result (null, "", false or an empty list) and queries nothing. The methods
 * share no state. isSaveInContacts builds on numToName, and getContactList builds on the private
 * createCursor. Query errors are caught and printed rather than thrown, so callers see a failure
 * as an empty result.
 */
package call.recorder.phone.recording.db;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import call.recorder.phone.recording.entity.ContactObject;
import call.recorder.phone.recording.entity.ExcludedContact;
import call.recorder.phone.recording.utility.PermissionHelper;

import java.util.ArrayList;

public class DBControllerContacts {

    /**
     * Looks the number up through PhoneLookup's filter URI, which leaves the number matching to
     * the provider, and returns the DISPLAY_NAME of the first row. The result is null when
     * permission is missing, nothing matches, or the query fails.
     */
    public static String getContactNameByPhoneNumber(Context context,String number){

        if (!PermissionHelper.hasPermissions(context, Manifest.permission.READ_CONTACTS)) {
            return null;
        }
        String contactName = null;
        Cursor cursor = null;
        try {
            String[] projection = new String[] {ContactsContract.Data.DISPLAY_NAME};
            // Uri.encode keeps characters such as '#' or '/' inside the path segment instead of
            // letting them act as URI syntax. For example, an unencoded "*31#555" would start a
            // fragment at '#'.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.isClosed()) {
                } else if (cursor.moveToNext()) {
                    int index = cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME);
                    contactName = cursor.getString(index);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally{
            if (null != cursor) {
                cursor.close();
            }
        }
        return contactName;
    }

    /**
     * Finds a contact whose DISPLAY_NAME equals displayName exactly and returns its
     * PHOTO_THUMBNAIL_URI as a string. When several contacts share the name, the first row the
     * provider returns wins. A contact without a photo yields null.
     */
    public static String getContactPhotoId(Context context,String displayName) {
        if (!PermissionHelper.hasPermissions(context, Manifest.permission.READ_CONTACTS)) {
            return null;
        }
        String photoId = null;
        Cursor cursor = null;
        try {
            String[] projection = new String[]{ContactsContract.Contacts.PHOTO_THUMBNAIL_URI};
            // The name is bound through the ? placeholder, so a name containing a quote, such as
            // O'Neil, needs no escaping.
            String selection = ContactsContract.Contacts.DISPLAY_NAME + " = ?";
            String[] selectionArgs = new String[]{displayName};
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, projection, selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int column = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
                    photoId = cursor.getString(column);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null) cursor.close();
        }
        return photoId;
    }

    /**
     * Builds one ExcludedContact per phone number. The outer cursor walks every contact, and for
     * each one a second query fetches its rows from the Phone table. A contact with two numbers
     * produces two entries sharing ID, name and photo, and a contact with no number produces none.
     * Without permission the empty list is returned, and the finally block then runs with a null
     * cursor.
     */
    public static ArrayList<ExcludedContact> getAllContacts(Context context){
        ArrayList<ExcludedContact> list = new ArrayList<ExcludedContact>();
        Cursor cursor = null;
        try {
            if (!PermissionHelper.hasPermissions(context, Manifest.permission.READ_CONTACTS)) {
                return list;
            }
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    String photoid = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                    // Phone rows are filtered by CONTACT_ID, with the id written into the
                    // selection text. This costs one extra query per contact.
                    Cursor pp = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                    while (pp != null && pp.moveToNext()) {
                        String number = pp.getString(pp.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Blank numbers are skipped, so every entry in the list has a non-empty
                        // contactPhone.
                        if (!TextUtils.isEmpty(number))
                        {
                            ExcludedContact song = new ExcludedContact();
                            song.contactName = name;
                            // Strips every whitespace character, so "+1 555 010 0" becomes
                            // "+15550100".
                            song.contactPhone = number.replaceAll("\\s*", "");
                            song.photoId = photoid;
                            song.ID = id;
                            list.add(song);
                        }
                    }
                    // Each per-contact cursor is closed before the outer cursor moves on, so at
                    // most two cursors are open at once.
                    if (pp != null)
                        pp.close();
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e){e.printStackTrace();}
        finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * True only when numToName finds a non-empty display name for the number. numToName compares
     * numbers exactly, so formatting matters. Without permission, numToName would return "" and
     * this would be false anyway.
     */
    public static boolean isSaveInContacts(Context context,String number){
        if (!PermissionHelper.hasPermissions(context, Manifest.permission.READ_CONTACTS)) {
            return false;
        }
        String name = numToName(context, number);
        if (TextUtils.isEmpty(name))
            return false;
        return true;
    }

    /**
     * Reads the first row of contactUri, which must expose the Contacts columns _ID, DISPLAY_NAME
     * and PHOTO_THUMBNAIL_URI. Otherwise getColumnIndexOrThrow throws and the catch leaves the
     * result null. Only the contact's first Phone row is used, and its number is kept as stored,
     * without the whitespace stripping done elsewhere. A contact with no phone number gives null.
     */
    public static ExcludedContact queryContact(Context context,Uri contactUri) {
        ExcludedContact song = null;
        if (!PermissionHelper.hasPermissions(context, Manifest.permission.READ_CONTACTS)) {
            return song;
        }
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(contactUri, null, null, null, null);
            String id = "";
            String display_name = "";

            String dataString = "";
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                display_name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                String photoid = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                if (phones != null && phones.moveToFirst()) {
                    dataString = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    song = new ExcludedContact();
                    song.ID = id;
                    song.contactPhone = dataString;
                    song.contactName = display_name;
                    song.photoId = photoid;
                }
                // The phones and contact cursors are closed after their branches, whether or
                // not a row was found.
                if (phones != null)
                    phones.close();
            }
            if (cursor != null)
                cursor.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return song;
    }

    /**
     * Returns one ContactObject per phone row from createCursor, in SORT_KEY_PRIMARY order. Rows
     * with an empty number are skipped and whitespace is stripped from the rest. A contact appears
     * once per number, and the photo and ringtone columns the cursor fetches are not copied.
     */
    public static ArrayList<ContactObject> getContactList(Context context,String keyName){
        ArrayList<ContactObject> list = new ArrayList<ContactObject>();
        if (!PermissionHelper.hasPermissions(context, Manifest.permission.READ_CONTACTS)) {
            return list;
        }
        Cursor cursor = createCursor(context,keyName);
        // The cursor is closed on both paths: in the finally when it has rows, and in the else
        // branch when it is empty. A null cursor needs no closing.
        if (cursor != null && cursor.moveToFirst()) {
            try {
                do {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String number = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (!TextUtils.isEmpty(number)) {
                        ContactObject song = new ContactObject();
                        song.contactName = name;
                        song.contactPhone = number.replaceAll("\\s*", "");
                        song.ID = id;
                        list.add(song);
                    }
                } while (cursor.moveToNext());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Queries the Phone table sorted by SORT_KEY_PRIMARY. A null or empty keyName returns every
     * phone row; otherwise the result holds the rows whose name or number contains keyName.
     * Returns null if the query throws, which getContactList treats as no results.
     */
    private static Cursor createCursor(Context context,String keyName) {
        try {
            String[] projectionFields = new String[]{
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                    ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE
            };
            String where = null;
            String[] whereValue = null;
            String sortOrder = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY;

            ContentResolver cr = context.getContentResolver();
            if (keyName == null || keyName.length() <= 0)
                return cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projectionFields, null, null, sortOrder);

            // Both arguments are wrapped in %, so the match is a substring match. For example,
            // keyName "55" becomes "%55%" and matches the number "555-0100" as well as any name
            // containing "55". A % or _ inside keyName also acts as a LIKE wildcard.
            whereValue = new String[]{"%" + keyName + "%", "%" + keyName + "%"};
            where = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ? or " + ContactsContract.CommonDataKinds.Phone.NUMBER + " like ?";

            return cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projectionFields, where, whereValue, sortOrder);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the display name of the first Phone row whose NUMBER equals imsi as a string, so the
     * number must be formatted exactly as stored. For example, "5550100" does not match a row
     * saved as "555 0100". Returns "" rather than null when permission is missing, nothing
     * matches, or the query fails.
     */
    public static String numToName(Context context,String imsi)
    {
        String temp="";
        if (!PermissionHelper.hasPermissions(context, Manifest.permission.READ_CONTACTS)) {
            return temp;
        }
        String where =ContactsContract.CommonDataKinds.Phone.NUMBER+" = ?";
        String[] whereValue = new String[]{imsi};
        String sortOrder = null;
        Cursor mcursor = null;
        try {
            mcursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, where, whereValue, sortOrder);
            if (mcursor != null && mcursor.moveToFirst())
            {
                temp = mcursor.getString(mcursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if (mcursor != null)
                mcursor.close();
        }
        return temp;
    }
}
