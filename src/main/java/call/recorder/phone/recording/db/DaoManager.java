/*
 * Wraps one shared writable handle on the SongDB database, obtained from DaoHelper, with query,
 * insert, delete and update calls. These calls catch exceptions and return a fallback value (null,
 * -1 or 0) instead of throwing. One query overload uses the content resolver for provider URIs
 * rather than the local database. Get the object through getInstance. Its constructor opens the
 * database right away, so the first call does disk work and may run DaoHelper's onCreate or
 * onUpgrade.
 */
package call.recorder.phone.recording.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DaoManager {

    private static volatile DaoManager mInstance = null;
    private Context mContext;

    private SQLiteOpenHelper mDaoHelper;
    private SQLiteDatabase mSQLiteDatabase;
    private static final String TAG = DaoManager.class.getSimpleName();
    private static final boolean DBG = false;

    private DaoManager(Context context) {
        this.mContext = context;
        mDaoHelper = DaoHelper.getInstance(context);
        // The handle is opened once and kept for the life of the singleton, and every method below
        // uses it.
        mSQLiteDatabase = mDaoHelper.getWritableDatabase();
    }

    public static DaoManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DaoManager.class) {
                if (mInstance == null) {
                    // Only the application context is stored, so the long-lived singleton does not
                    // keep an activity alive.
                    mInstance = new DaoManager(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns null when rawQuery throws, so callers must check for null. When a cursor is
     * returned, the caller must close it.
     */
    public Cursor query(String sql, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = mSQLiteDatabase.rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        Cursor cursor = null;
        try {
            cursor = mSQLiteDatabase.query(table, columns, selection, selectionArgs, null, null, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public Cursor query(boolean distinct, String table, String[] columns,
                        String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy, String limit) {
        Cursor cursor = null;
        try {
            cursor = mSQLiteDatabase.query(distinct, table, columns, selection, selectionArgs, groupBy,
                    having, orderBy, limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Unlike the other query overloads, this one has no try/catch, so exceptions from the provider
     * reach the caller. It returns null only when no resolver is available.
     */
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        ContentResolver resolver = mContext.getContentResolver();
        if (resolver == null) {
            return null;
        }
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Returns -1 when SQLiteDatabase.insert reports failure and also when it throws.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        long rowId = -1;
        try {
            rowId = mSQLiteDatabase.insert(table, nullColumnHack, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * Returns 0 both when no row matched and when the delete threw, so callers cannot tell the two
     * apart from the result alone.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        int rows = 0;
        try {
            rows = mSQLiteDatabase.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * Returns the number of rows changed, or 0 on an exception, just as delete does.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        int rows = 0;
        try {
            rows = mSQLiteDatabase.update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }


}
