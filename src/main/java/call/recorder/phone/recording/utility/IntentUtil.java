package call.recorder.phone.recording.utility;

import android.content.Intent;
import android.net.Uri;

public class IntentUtil {

    /**
     * ACTION_CALL for the number; the caller checks CALL_PHONE first.
     */
    public static Intent getCallIntent(String number) {
        return new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
    }
}
