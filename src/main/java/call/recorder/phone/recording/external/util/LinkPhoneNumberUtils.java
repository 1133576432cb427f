package call.recorder.phone.recording.external.util;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class LinkPhoneNumberUtils {

    /**
     * "0044123" and "+44123" both give "44123".
     */
    public static String removeStartDblZeroOrPlus(String number) {
        if (number == null) {
            return null;
        }
        if (number.startsWith("+")) {
            return number.substring(1);
        }
        if (number.startsWith("00")) {
            return number.substring(2);
        }
        return number;
    }

    /**
     * Groups an international number for display ("+441234567890" gives "+44 1234 567890"). The
     * number is read as international with or without its "+"; the result has a "+" only if the
     * input had one. A number that doesn't parse is returned as it is.
     */
    public static String formatGlobalPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        boolean hasPlus = number.startsWith("+");
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber parsed = util.parse("+" + removeStartDblZeroOrPlus(number), null);
            String formatted = util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            return hasPlus ? formatted : formatted.substring(1);
        } catch (NumberParseException e) {
            return number;
        }
    }
}
