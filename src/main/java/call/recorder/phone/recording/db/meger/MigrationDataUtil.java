/*
 * Runs once on a background thread to drop the Audio and EditedAudio tables from the old RecordDB
 * database. The drop happens only when the app was updated from an install version below 123 and
 * the merge preference is still true. The finally block clears that preference after the first
 * run, whatever happened, so later runs never drop anything.
 */
package call.recorder.phone.recording.db.meger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import call.recorder.phone.recording.utility.Logger;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.VersionChecker;

public class MigrationDataUtil {

    /**
     * Only installs updated from a version below this value have the old tables dropped.
     */
    private static final int MIGRATION_VERSION = 123;
    /**
     * Read with a default of true, and set to false by the finally block below.
     */
    private static final String PREF_ENABLE_MERGE_DB = "pref_enable_merge_db";

    public static final String COLUMNS_ID = "audio_id";
    public static final String COLUMNS_DISPLAY_NAME = "display_name";
    public static final String COLUMNS_CALL_UUID = "uuid";
    public static final String COLUMNS_ADD_DATA = "date_added";
    public static final String COLUMNS_DURATION = "duration";
    public static final String COLUMNS_REC_DURATION = "rec_duration";
    public static final String COLUMNS_FILE_SIZE = "file_size";
    public static final String COLUMNS_FILE_URL = "file_url";
    public static final String COLUMNS_REC_URL = "rec_url";
    public static final String COLUMNS_FROM_NUM = "from_num";
    public static final String COLUMNS_TO_NUM = "to_num";
    public static final String COLUMNS_START_TIME = "start_time";
    public static final String COLUMNS_RECORDING_PRICE = "recording_price";

    public static void migrationData(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int currentVersion = VersionChecker.getCurrentInstallVersion(context);
                    int preVersion = VersionChecker.getPrevInstallVersion(context);
                    Logger.e("currentVersion = " + currentVersion + "   preVersion = " + preVersion);
                    // For example, preVersion 120 and currentVersion 130 pass both checks and the
                    // tables are dropped. preVersion 125 fails the second check, and equal
                    // versions fail the first.
                    if (preVersion < currentVersion) {
                        if (preVersion < MIGRATION_VERSION) {
                            boolean enableMarge = SharedPreferencesUtil.getBoolean(PREF_ENABLE_MERGE_DB, true);
                            if (enableMarge) {
                                SQLiteDatabase db = OldDaoHelper.getInstance(context).getReadableDatabase();
                                // Each drop has its own try, so a failure on Audio (for example,
                                // because the table does not exist) still lets EditedAudio be
                                // dropped.
                                try {
                                    db.execSQL("drop table Audio");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger.e("migrationData() exception1 : " + e.toString());
                                }
                                try {
                                    db.execSQL("drop table EditedAudio");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger.e("migrationData() exception2 : " + e.toString());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("migrationData() exception3 : " + e.toString());
                } finally {
                    // Runs on every call, whether or not the version checks passed, so after the
                    // first call the flag is false and no later call drops tables.
                    SharedPreferencesUtil.putBoolean(PREF_ENABLE_MERGE_DB, false);
                }
            }
        }).start();
    }

}
