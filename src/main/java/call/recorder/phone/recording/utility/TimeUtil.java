package call.recorder.phone.recording.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date strings of recordings. Start times are stored as "yyyy-MM-dd HH:mm:ss"; file names carry
 * them as "yyyyMMddHHmmss".
 */
public class TimeUtil {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String FILE_NAME_PATTERN = "yyyyMMddHHmmss";

    /**
     * Now, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getStringDate() {
        return getFormatData(DEFAULT_PATTERN);
    }

    public static String getFormatData(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * The time ms in pattern; a null pattern gives "yyyy-MM-dd HH:mm:ss".
     */
    public static String timeStamp2Date(long ms, String pattern) {
        if (pattern == null || pattern.isEmpty()) {
            pattern = DEFAULT_PATTERN;
        }
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms));
    }

    /**
     * Re-formats time, written in pattern, as the file-name time "yyyyMMddHHmmss"; "" if it does
     * not parse.
     */
    public static String formatTime(String time, String pattern) {
        try {
            Date date = new SimpleDateFormat(pattern, Locale.US).parse(time);
            return new SimpleDateFormat(FILE_NAME_PATTERN, Locale.US).format(date);
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    /**
     * time, written in pattern, in milliseconds; 0 if it does not parse.
     */
    public static long formatStringToTime(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
