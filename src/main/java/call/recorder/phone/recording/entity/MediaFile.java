/*
 * Gives this package its own alias for the platform's MediaStore unknown-value string.
 */
package call.recorder.phone.recording.entity;

import android.provider.MediaStore;

public class MediaFile {

    public static final String UNKNOWN_STRING = MediaStore.UNKNOWN_STRING;
}
