/*
 * Creates and upgrades the local SQLite database "SongDB" at schema version 3. It has a Song table
 * for recordings and two contact-list tables. getInstance hands out one shared helper. The
 * framework calls onCreate when the database file does not exist yet, and calls onUpgrade when the
 * stored version is lower than DB_VERSION. The upgrade steps are chained: a version-1 database
 * runs the version-2 step, which itself runs the version-3 step, so each version's columns are
 * added exactly once.
 */
package call.recorder.phone.recording.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DaoHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "SongDB";
    /**
     * Raising this value makes onUpgrade run on existing databases, so the switch there needs a
     * case for the previous value. onCreate must also already list the new columns, because fresh
     * installs never pass through onUpgrade.
     */
    private static final int DB_VERSION = 3;
    /**
     * volatile together with the double-checked lock in getInstance ensures other threads see a
     * fully constructed helper, never a partly built one.
     */
    private static volatile DaoHelper mDaoHelper = null;
    private static final String TAG = DaoHelper.class.getSimpleName();
    private static final boolean DBG = true;

    public DaoHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Builds the helper on the first call, under the class lock, and returns that same object
     * afterwards; the context passed on later calls is ignored.
     */
    protected static DaoHelper getInstance(Context context) {
        if (mDaoHelper == null) {
            synchronized (DaoHelper.class) {
                if (mDaoHelper == null) {
                    mDaoHelper = new DaoHelper(context);
                }
            }
        }
        return mDaoHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (DBG) Log.d(TAG, "DaoHelper onCreate()");
        // Declares the full version-3 schema in one statement, including every column the upgrade
        // steps add. A fresh install and an upgraded database therefore end up with the same Song
        // columns.
        String createSongDbSql = "CREATE TABLE Song (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "song_id TEXT," +
                "file_url TEXT," +
                "duration INTEGER," +
                "track TEXT," +
                "size INTEGER," +
                "date_added INTEGER," +
                "date_modified INTEGER," +
                "phone_number TEXT," +
                "contact_name TEXT," +
                "contact_photo_id TEXT," +
                "display_name TEXT," +
                "listen_status INTEGER," +
                "phone_is_incoming INTEGER," +
                "favorite_status INTEGER," +
                "save_to_cloud_status INTEGER," +
                "cloud_folder_id TEXT," +
                "file_note TEXT," +
                "is_recycle INTEGER," +
                "recorder_channel INTEGER," +
                "reserve_data1 TEXT," +
                "reserve_data2 TEXT," +
                "reserve_data3 TEXT, " +
                "is_edited INTEGER, " +
                "is_crop_enable INTEGER, " +
                "rec_uuid TEXT, " +
                "rec_url TEXT, " +
                "from_num TEXT, " +
                "to_num TEXT, " +
                "start_time TEXT, " +
                "online_file_statue TEXT, " +
                "crp_recording_price TEXT " +
                ");";
        db.execSQL(createSongDbSql);

        String createExcludeContactsSql = "CREATE TABLE Exclude_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "contact_name TEXT," +
                "contact_phont TEXT," +
                "reserve_data1 TEXT," +
                "reserve_data2 TEXT," +
                "reserve_data3 TEXT );";
        db.execSQL(createExcludeContactsSql);

        String createSpecialContactsSql = "CREATE TABLE Special_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "contact_name TEXT," +
                "contact_phone TEXT," +
                "reserve_data1 TEXT," +
                "reserve_data2 TEXT," +
                "reserve_data3 TEXT );";
        db.execSQL(createSpecialContactsSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DBG) Log.d(TAG, "onUpgrade() oldVersion = " + oldVersion + "  newVersion = " + newVersion);
        // From 1, both step methods run through the chain; from 2, only the version-3 step runs.
        // There is no default case, so any other oldVersion leaves the schema unchanged.
        switch (oldVersion) {
            case 1:
                updateTableToVersion2(db);
                break;
            case 2:
                updateTableToVersion3(db);
                break;
        }
    }

    private void updateTableToVersion2(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Song ADD COLUMN is_edited INTEGER");
        db.execSQL("ALTER TABLE Song ADD COLUMN is_crop_enable INTEGER");
        // Continuing the chain here brings a version-1 database all the way up to version 3.
        // Without this call it would stop at the version-2 columns, even though the framework
        // records version 3.
        updateTableToVersion3(db);
    }

    /**
     * Adds the seven columns that follow is_crop_enable in onCreate; ALTER TABLE ADD COLUMN leaves
     * existing rows with null in each of them.
     */
    private void updateTableToVersion3(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Song ADD COLUMN rec_uuid TEXT");
        db.execSQL("ALTER TABLE Song ADD COLUMN rec_url TEXT");
        db.execSQL("ALTER TABLE Song ADD COLUMN from_num TEXT");
        db.execSQL("ALTER TABLE Song ADD COLUMN to_num TEXT");
        db.execSQL("ALTER TABLE Song ADD COLUMN start_time TEXT");
        db.execSQL("ALTER TABLE Song ADD COLUMN online_file_statue TEXT");
        db.execSQL("ALTER TABLE Song ADD COLUMN crp_recording_price TEXT");
    }
}
