package call.recorder.phone.recording.utility;

import android.text.TextUtils;

/**
 * Tells whether text read from the dialer's screen is a phone number rather than a name or a
 * call timer.
 */
public class PhoneNumberUtils {

    public static boolean isPhoneNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Spaces, dashes and parentheses are how dialers group digits.
        String number = text.trim().replaceAll("[\\s\\-()]", "");
        return number.matches("\\+?\\d{3,}");
    }
}
