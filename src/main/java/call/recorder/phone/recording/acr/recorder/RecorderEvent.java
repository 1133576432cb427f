/*
 * Integer codes for recorder events: 0–6 are error or save-result codes, and 1000–1005 are
 * recording lifecycle states.
 */
package call.recorder.phone.recording.acr.recorder;

public class RecorderEvent {
    public static final int EVENT_MEDIA_RECORDING_FAILED_ERROR = 0;
    public static final int EVENT_MEDIA_LISTENER_ERROR = 1;
    public static final int EVENT_SD_NOT_EXIST_ERROR = 2;
    public static final int EVENT_SD_NOT_ENOUGH_MEMORY = 3;
    public static final int EVENT_SAVE_AUDIO_INFO_TO_DB_SUCCESS = 4;
    public static final int EVENT_SAVE_AUDIO_INFO_TO_DB_FAILED = 5;
    public static final int EVENT_LOCAL_RECORD_FAILED_ERROR = 6;

    /**
     * State codes start at 1000, so they never collide with the result codes above.
     */
    public static final int EVENT_PREPARE = 1000;
    public static final int EVENT_START_RECORDING = 1001;
    public static final int EVENT_RELEASE = 1002;
    public static final int EVENT_RECORDING = 1003;
    public static final int EVENT_STOP_RECORDING = 1004;
    public static final int EVENT_PAUSE_RECORDING = 1005;
}
