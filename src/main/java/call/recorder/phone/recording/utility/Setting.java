package call.recorder.phone.recording.utility;

import android.Manifest;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide constants: runtime permission groups, preference keys, the default service number and
 * the URLs of the app's own server.
 */
public class Setting {

    // Permission groups. The first entry of each group marks the group in a grant result.
    public static final String[] PERM_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] PERM_CALL = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE};
    public static final String[] PERM_STORAGE_CALL = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE};
    public static final String[] PERM_CONTACT = {
            Manifest.permission.READ_CONTACTS};

    // Automatic call recording on/off (default on).
    public static final String PREF_IS_RECORD_SOUND = "pref_is_record_sound";

    // Extras shared by the record-done interstitial ad units.
    public static final Map<String, Object> s_record_done_full_extra = new HashMap<>();

    // Service number dialled to record a call until the server sends the list.
    public static final String NET_LOCAL_INCOMING_SERVICE_NUM_DEFAULT = "+12025550100";

    // The app's own server: a loopback replacement unless -Dcallrecorder.server points elsewhere.
    public static final String NET_BASE_URL = System.getProperty("callrecorder.server", "http://127.0.0.1:18080");

    public static final String NET_DEVICE_LOGIN_API = NET_BASE_URL + "/device/login";
    public static final String NET_GET_TWILLIO_SMS_REQUEST_CODE_API = NET_BASE_URL + "/sms/request_code";
    public static final String NET_GET_TWILLIO_SMS_VERIFY_CODE_API = NET_BASE_URL + "/sms/verify_code";
    public static final String NET_GET_SERVICE_NUM_API = NET_BASE_URL + "/service_num";
    public static final String NET_GET_SUBSCRIBE_API = NET_BASE_URL + "/subscribe";
    public static final String NET_HANGUP_API = NET_BASE_URL + "/hangup";
    public static final String NET_UPLOAD_ADJUST_API = NET_BASE_URL + "/subjust/track";
    public static final String NET_GET_TOKEN_API = NET_BASE_URL + "/twilio/token";
    public static final String NET_GET_RECORDLIST_API = NET_BASE_URL + "/record/list";
    public static final String NET_GET_DELETERECORD_API = NET_BASE_URL + "/record/delete";
}
