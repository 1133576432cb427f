/*
 * Holds shared constants and has no behavior: preference key names, time spans in milliseconds,
 * permission name arrays, broadcast action and intent extra keys, call status codes, a
 * notification number and notification channel IDs. Every member is public static final, so other
 * classes read the values directly and no instance is needed. The array fields are final
 * references only, so their elements can still be overwritten by any caller.
 */
package call.recorder.phone.recording.entity;

import android.Manifest;

public class Constants {

    public static  final  String PREF_DIAL_CHECK_DIALOG_SHOW = "pref_dial_check_dialog_show";
    public static final String PREF_SERVER_SUB_VALID = "pref_server_sub_valid";
    public static final String PREF_CURRENT_CALLING_START_TIME = "pref_current_calling_start_time";
    public static final String PREF_CURRENT_CALLING_NUMBER = "pref_current_calling_number";
    /**
     * The value "Cut_" does not follow the lowercase "pref_" pattern of the keys around it, so do
     * not assume it names a stored preference.
     */
    public static final String PREF_SAVE_LABEL = "Cut_";
    public static final String PREF_KEY_CALLING_SID = "pref_key_calling_sid";
    public static final String PREF_BIND_NUM = "pref_bind_num";
    public static final String PREF_BIND_NUM_RED_SHOW = "pref_bind_num_red_show";
    public static final String PREF_QUICK_LOGIN_AREA = "pref_quick_login_area";
    /**
     * Unlike its neighbours this key's value is upper case, so a lookup written in lower case will
     * not match it.
     */
    public static final String PREF_QUICK_LOGIN_DEVICEID = "PREF_QUICK_LOGIN_DEVICEID";
    /**
     * The value ends in an underscore, so on its own it is not a complete key like the others.
     */
    public static final String PREF_MAIN_TAB_RED_ = "pref_main_tab_red_";
    public static final String PREF_SELECT_COUNTRY_NAME = "pref_select_country_name";
    public static final String PREF_IS_INCOMING_TIPS_LOGIN_SHOWN = "pref_is_incoming_tips_login_shown";



    /**
     * The L suffix makes the arithmetic long: ONE_MIN is 60,000 ms, ONE_HOUR is 60 × 60,000 =
     * 3,600,000 ms and ONE_DAY is 24 × 3,600,000 = 86,400,000 ms.
     */
    public static final long ONE_MIN = 60 * 1000L;
    public static final long ONE_HOUR = 60 * ONE_MIN;
    public static final long ONE_DAY = 24 * ONE_HOUR;

    public static  final  String US_NAME = "US";
    /**
     * Three manifest permission names for reading and writing contacts and listing accounts; the
     * trailing comma adds no element.
     */
    public static final String[] CONTACT_GROUP_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
    };

    /**
     * Single-element array so audio recording can be handled in the same array form as the contact
     * group.
     */
    public static final String[] DIAL_GROUP_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
    };

    public static final String ACTION_DIAL_INTERFACE_ALLOW = "action_dial_interface_allow";
    public static final String ACTION_DIAL_INTERFACE_REFUSE = "action_dial_interface_refuse";
    /**
     * Stored without the plus sign, which is kept separately in PLUS_SYMBOL, so callers combine
     * the two when they need "+1".
     */
    public static final String US_CODE = "1";
    public static final String PLUS_SYMBOL = "+";
    public static final String SPECIAL_SYMBOL_JING = "#";
    public static final String DBL_ZERO_SYMBOL = "00";
    public static final int CODE_OUTPUT_TEXT = -4;
    /**
     * Sentinel -1 for "no valid value"; keep it outside the range of real indexes or IDs it is
     * compared with.
     */
    public static final int INVALID = -1;
    public static final String INTENT_KEY_AUDIO_URI = "audio_uri";
    public static final String INTENT_KEY_AUDIO_FORMAT = "audio_format";
    public static final String KEY_EDIT_MODE_BY_SOUND_FILE = "edit_mode_by_sound_file";

    public static final String AD_UNLOCKER_PACKAGE_NAME = "com.emojifamily.emoji.keyboard.tool.adunlocker";

    public static final String EXTRA_COUNTRY_NAME = "country_name";
    public static final String EXTRA_NUMBER = "number";
    public static final String EXTRA_AREA_CODE = "area_code";
    public static final String EXTRA_FLAG_UNICODE = "flag_unicode";

    public static final String KEY_AUDIO = "record_audio_obj";
    /**
     * Unlike the other action strings this one is prefixed with the package name.
     */
    public static final String ACTION_CALLING_HANG_UP = "call.recorder.phone.recording.ACTION_CALLING_HANG_UP";
    public static final String ACTION_INCOMING_INTERFACE_DISPLAY = "action_incoming_interface_display";

    /**
     * Four consecutive status codes, 1001 to 1004; they must stay distinct for a status to be told
     * apart by value.
     */
    public static final int CALLING_STATUS_INCOMING_CALL = 1001;
    public static final int CALLING_STATUS_OUTGOING_CALL = 1002;
    public static final int CALLING_STATUS_ONGOING_CALL = 1003;
    public static final int CALLING_STATUS_IDLE = 1004;

    public static final int NOTI_CALLING_INDEX = 1602;

    /**
     * Channel IDs are plain strings that contain spaces; changing one makes it a different channel
     * ID.
     */
    public static final String ONGOING_CHANNEL_ID = "ongoing channel";
    public static final String DIALING_CHANNEL_ID = "dialing channel";

}
