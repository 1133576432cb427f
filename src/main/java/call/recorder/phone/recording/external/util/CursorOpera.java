/*
 * Reads columns from an Android Cursor without failing on bad input: a column name is resolved to
 * an index, and a missing column yields -1, -1L or null instead of an exception. traversalCursor
 * uses the same helpers to log every row.
 */
package call.recorder.phone.recording.external.util;

import android.database.Cursor;
import android.text.TextUtils;

public class CursorOpera {

    /**
     * getColumnIndexOrThrow throws for an unknown column, and a null cursor throws too; any such
     * exception is swallowed and mapped to -1, which the getters below treat as absent.
     */
    private static int getColumnIndex(Cursor cursor, String columnName) {
        int columnIndex = -1;
        try {
            columnIndex = cursor.getColumnIndexOrThrow(columnName);
        } catch (Exception e) {
        }
        return columnIndex;
    }

    /**
     * Reads from the cursor's current row, so the caller must have moved it onto a row first; a
     * stored value of -1 reads the same as a missing column.
     */
    public static long getLong(Cursor cursor, String columnName) {
        int columnIndex = getColumnIndex(cursor, columnName);
        return columnIndex >= 0 ? cursor.getLong(columnIndex) : -1L;
    }

    public static int getInt(Cursor cursor, String columnName) {
        int columnIndex = getColumnIndex(cursor, columnName);
        return columnIndex >= 0 ? cursor.getInt(columnIndex) : -1;
    }

    public static String getString(Cursor cursor, String columnName) {
        int columnIndex = getColumnIndex(cursor, columnName);
        return columnIndex >= 0 ? cursor.getString(columnIndex) : null;
    }

    public static long getLong(Cursor cursor, int columnIndex) {
        return columnIndex >= 0 ? cursor.getLong(columnIndex) : -1L;
    }

    public static long getInt(Cursor cursor, int columnIndex) {
        return columnIndex >= 0 ? cursor.getInt(columnIndex) : -1;
    }

    public static String getString(Cursor cursor, int columnIndex) {
        return columnIndex >= 0 ? cursor.getString(columnIndex) : null;
    }

    /**
     * Turns null or "" into null and returns anything else as is, so "abc" stays "abc".
     */
    public static String getSqlFieldValue(String param) {

        if (TextUtils.isEmpty(param)) {
            return null;
        } else {
            return param;
        }
    }

    /**
     * Moves the cursor to its first row and leaves it past the last row, so a caller that reads it
     * afterwards must move it again. Every column is read as a string.
     */
    public static void traversalCursor(Cursor cursor) {
        Log.v("traversalCursor cursor: " + cursor);
        if (null != cursor && cursor.getCount() > 0) {
            String[] columnNames = cursor.getColumnNames();
            cursor.moveToFirst();
            Log.v("traversal begin: ----------------------");
            do {
                Log.v("traversal cursor begin: ------------------------------------------------------------------");
                int columnIndex = 0;
                StringBuilder result = new StringBuilder();
                for (String columnName: columnNames) {
                    columnIndex = getColumnIndex(cursor, columnName);
                    result.append(columnName).append(":").append(getString(cursor, columnIndex)).append("\n");
                }
                Log.v("traversal result: " + result.toString());
                Log.v("traversal cursor end: ------------------------------------------------------------------");
            } while (cursor.moveToNext());
            Log.v("traversal end: ----------------------");
        }
    }
}
