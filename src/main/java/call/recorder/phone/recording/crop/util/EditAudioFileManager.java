/*
 * Holds the state of an audio edit session in a single, lazily created, process-wide instance: the
 * current edit type code and two file path strings, the initial file and a temporary copy. Callers
 * read and write these through plain getters and setters. resetData returns all three to their
 * defaults, and the constructor calls it so a new instance starts in that same state. Nothing here
 * checks that a stored edit type is one of the declared codes.
 */
package call.recorder.phone.recording.crop.util;

import call.recorder.phone.recording.utility.Logger;

public class EditAudioFileManager {

    public static final String KEY_EDIT_MODE_BY_SOUNDFILE = "edit_mode_by_soundfile";
    public static final String KEY_AUDIO = "audio_file";
    public static final String WAS_EDIT_CONTENT = "was_edit_content";

    public static final String PREF_SAVE_LABEL = "";

    public static final int EDIT_TYPE_COPY = 0;
    public static final int EDIT_TYPE_CUT = 1;
    public static final int EDIT_TYPE_PASTE = 2;
    public static final int EDIT_TYPE_TRIM = 3;
    public static final int EDIT_TYPE_REMOVE_MIDDLE = 4;
    public static final int EDIT_TYPE_DIFFERENT_FORMAT = 5;
    public static final int EDIT_TYPE_OPERATION_TEMP_FILE = 6;
    public static final int EDIT_ERROR = 7;
    /**
     * EDIT_DEFAULT means no edit type is chosen; resetData restores it, and it lies outside the
     * 0..7 range of the other codes.
     */
    public static final int EDIT_DEFAULT = -1;

    // 原始文件
    private String mInitialFile;
    /**
     * volatile makes sure a thread that sees a non-null reference also sees a fully built instance
     * under double-checked locking.
     */
    private static volatile EditAudioFileManager mInstance;
    private int mCurrentEditType = EDIT_DEFAULT;

    public static final String INTENT_KEY_AUDIO_URI = "audio_uri";
    public static final String INTENT_KEY_AUDIO_FORMAT = "audio_format";
    // 临时文件
    private String mTempCopyFile;

    private EditAudioFileManager() {
        resetData();
    }

    public static EditAudioFileManager getInstance() {

        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer check from each building one.
        if (null == mInstance) {
            synchronized (EditAudioFileManager.class) {
                if (null == mInstance) {
                    mInstance = new EditAudioFileManager();
                    Logger.d("EditAudioFileManager mInstance : " + mInstance.hashCode());
                }
            }
        }

        return mInstance;
    }

    /**
     * The singleton lives for the whole process, so values from an earlier session stay here until
     * this is called.
     */
    public void resetData() {

        mCurrentEditType = EDIT_DEFAULT;
        mInitialFile = PREF_SAVE_LABEL;
        mTempCopyFile = PREF_SAVE_LABEL;
    }

    public int getCurrentEditType() {
        return mCurrentEditType;
    }

    public void setCurrentEditType(int editType) {
        mCurrentEditType = editType;
    }

    public String getInitialFile() {
        return mInitialFile;
    }

    public void setInitialFile(String initialFile) {
        mInitialFile = initialFile;
    }

    public String getTempCopyFile() {
        return mTempCopyFile;
    }

    public void setTempCopyFile(String currentEditFile) {
        mTempCopyFile = currentEditFile;
    }
}
