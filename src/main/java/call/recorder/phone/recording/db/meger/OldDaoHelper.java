/*
 * Opens the older "RecordDB" database as one shared helper, so MigrationDataUtil can drop its
 * leftover tables. onCreate and onUpgrade are empty, so opening it never creates tables or changes
 * an existing schema.
 */
package call.recorder.phone.recording.db.meger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OldDaoHelper extends SQLiteOpenHelper {

    /**
     * A separate file from DaoHelper's SongDB. If it does not exist, opening it creates an empty
     * database with no tables.
     */
    private static final String DB_NAME = "RecordDB";
    private static final int DB_VERSION = 3;
    private static volatile OldDaoHelper mDaoHelper = null;

    public OldDaoHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Same double-checked singleton pattern as DaoHelper, but public so the migration package can
     * reach it.
     */
    public static OldDaoHelper getInstance(Context context) {
        if (mDaoHelper == null) {
            synchronized (OldDaoHelper.class) {
                if (mDaoHelper == null) {
                    mDaoHelper = new OldDaoHelper(context);
                }
            }
        }
        return mDaoHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
