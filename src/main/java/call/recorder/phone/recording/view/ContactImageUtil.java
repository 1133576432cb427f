package call.recorder.phone.recording.view;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;

public class ContactImageUtil {

    /**
     * Loads the thumbnail stored in the contacts data row photoId (a contact's PHOTO_ID), sampled
     * down to about sizePx. Returns null when there is no such photo or it can't be read.
     */
    public static Bitmap loadContactPhotoThumbnail(Context context, String photoId, int sizePx) {
        byte[] data = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, Long.parseLong(photoId)),
                    new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                data = cursor.getBlob(0);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (sizePx > 0 && Math.min(options.outWidth, options.outHeight) / (sample * 2) >= sizePx) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
