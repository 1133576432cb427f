/*
 * Holds preference keys, defaults and names for recording settings, and maps audio format names to
 * stored integer codes and file extensions.
 */
package call.recorder.phone.recording.acr.recorder;

import android.content.Context;
import android.text.TextUtils;

import call.recorder.phone.recording.utility.SharedPreferencesUtil;

public class RecordUtils {
    public static String FILE_FORMAT_AMR = ".amr";
    public static String FILE_FORMAT_WAV = ".wav";
    public static String FILE_FORMAT_AAC = ".aac";
    public static String FILE_FORMAT_MP3 = ".mp3";

    public static final String PREF_CURRENT_RECORD_STRATEGY = "pref_current_record_strategy";
    public static final String PREF_CURRENT_AUDIO_FILE_FORMAT = "pref_current_audio_file_format";
    public static final String PREF_OUTGOING_DELAY_TIME = "pref_outgoing_delay_time";
    public static final String PREF_INCOMING_DELAY_TIME = "pref_incoming_delay_time";
    public static final String PREF_OPEN_SPEAKER = "pref_open_speaker";

    public static final String FORMAT_AMR = "AMR";
    public static final String FORMAT_AAC = "AAC";
    public static final String FORMAT_WAV = "WAV";
    public static final String FORMAT_MP3 = "MP3";

    public static final int DEFAULT_INCOMING_DELAY_TIME = 1;
    public static final int DEFAULT_OUTGOING_DELAY_TIME = 1;

    // Format codes: 1 = AMR, 2 = WAV, 3 = AAC, 4 = MP3
    public static int getAudioFileFormat(String format) {
        // Any unrecognised or null name falls back to 1 (AMR). Note that WAV is 2 and AAC is 3,
        // not their order in the checks.
        if (TextUtils.equals(format, FORMAT_AMR)) {
            return 1;
        } else if (TextUtils.equals(format, FORMAT_AAC)) {
            return 3;
        } else if (TextUtils.equals(format, FORMAT_WAV)) {
            return 2;
        } else if (TextUtils.equals(format, FORMAT_MP3)) {
            return 4;
        }
        return 1;
    }

    public static String getFileFormat(Context context) {
        // Reads the stored code, defaulting to 1. For example, a stored 2 returns ".wav", and an
        // unknown stored value such as 7 falls through to ".amr".
        int currentFormat = SharedPreferencesUtil.getInt(PREF_CURRENT_AUDIO_FILE_FORMAT, 1);
        switch (currentFormat) {
        case 1:
            return FILE_FORMAT_AMR;

        case 3:
            return FILE_FORMAT_AAC;

        case 2:
            return FILE_FORMAT_WAV;

        case 4:
            return FILE_FORMAT_MP3;

        default:
            break;
        }
        return FILE_FORMAT_AMR;
    }
}
