/*
 * Wraps the ContentResolver for MediaStore audio to look up, list, delete and re-flag audio
 * entries as Song objects. One instance, created on the first getInstance call and holding the
 * application context, serves all callers. Lookups build a selection string, run it through query,
 * and turn each row into a Song with getSongFromCursor. The list methods repeat that per row
 * through getSongsFromCursor. Single-row lookups return null when nothing matches or the query
 * throws.
 */
package call.recorder.phone.recording.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.utility.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries and updates audio entries in the system media store.
 */
public class DBMediaController {
    /**
     * Holds the application context taken in getInstance, so the singleton is not tied to the
     * lifetime of whichever component first asked for it.
     */
    private Context mApp = null;
    private DBMediaController(Context app) {
        mApp = app;
    }

    private static DBMediaController sInstance;
    /**
     * Synchronized so two threads calling at once cannot each create an instance. The context
     * passed on later calls is ignored.
     */
    public static synchronized DBMediaController getInstance(Context app) {
        if (sInstance == null) {
            sInstance = new DBMediaController(app.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Returns null instead of querying when the resolver or uri is null, so every caller must
     * handle a null cursor.
     */
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        ContentResolver resolver = mApp.getContentResolver();
        if (resolver == null) {
            return null;
        }
        if (uri == null)
            return null;

        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * The only condition is SIZE >= 0, which keeps rows whose size is zero or more. Rows with a
     * NULL size fail the comparison in SQL and are left out.
     */
    public String getFilterBySizeAndDirs()
    {
        String filter = MediaStore.Audio.Media.SIZE + " >= 0";
        return filter;
    }

    public Song getSongById(long id)
    {
        try {
            // For id 42 this builds "_id=42". The value is a long, so no quoting is needed.
            String filter = MediaStore.Audio.Media._ID + "=" + id;
            Cursor c = query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, filter, null, null);
            if (c != null)
            {
                if (c.getCount() > 0) {
                    // getCount() > 0 ensures moveToFirst lands on a row. The finally closes the
                    // cursor even if getSongFromCursor throws on a missing column, and the outer
                    // catch then returns null.
                    c.moveToFirst();
                    Song s;
                    try {
                        s = getSongFromCursor(c);
                    } finally {
                        c.close();
                    }
                    return s;
                }
                c.close();
            }
        }
        catch (Exception e){e.printStackTrace();}
        return null;
    }

    public Song getSongByPath(String path)
    {
        try {
            // The path passes through AppUtil.convertToSqliteExp before being placed between
            // single quotes, and DATA must equal it exactly.
            String filter = MediaStore.Audio.Media.DATA + "='" + AppUtil.convertToSqliteExp(path) + "'";
            Cursor c = query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, filter, null, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    Song s;
                    try {
                        s = getSongFromCursor(c);
                    } finally {
                        c.close();
                    }
                    return s;
                }
                c.close();
            }
        }
        catch (Exception e){e.printStackTrace();}
        return null;
    }

    public Song getSongByUri(Uri uri)
    {
        if (uri == null)
            return null;

        try {
            // The uri is queried with a null projection, so every column getSongFromCursor reads
            // is requested. A uri whose rows lack those columns fails on getColumnIndexOrThrow and
            // yields null.
            Cursor c = query(uri, null, null, null, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    Song s;
                    try {
                        s = getSongFromCursor(c);
                    } finally {
                        c.close();
                    }
                    return s;
                }
                c.close();
            }
        }
        catch (Exception e){e.printStackTrace();}
        return null;
    }

    public List<Song> getSongsFromDir(String path)
    {
        // Substring match on DATA: "/Calls" matches "/sdcard/Calls/a.amr" and also
        // "/sdcard/Calls/old/b.amr", so files in subfolders are included.
        String filter = MediaStore.Audio.Media.DATA + " like '%"+ AppUtil.convertToSqliteExp(path)+"%'";
        Cursor c = query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, filter, null, null);
        // getSongsFromCursor already closes a non-empty cursor, so the close here covers the empty
        // case.
        List<Song> list = getSongsFromCursor(c);
        if (c != null)
            c.close();
        return list;
    }


    /**
     * Applies the size filter from getFilterBySizeAndDirs and sorts by title_key. The caller owns
     * the returned cursor and must close it.
     */
    public synchronized Cursor getAllSongs(Uri uri, String[] projection){
        return query(uri,
                projection,
                getFilterBySizeAndDirs(),
                null, "title_key");
    }

    /**
     * Matches rows whose TITLE contains name, after AppUtil.convertToSqliteExp, together with the
     * size filter. The cursor is left open for the caller.
     */
    public Cursor querySongsByName(Uri uri,String name, String[] projection){
        return query(uri,
                projection,
                MediaStore.MediaColumns.TITLE + " like '%" + AppUtil.convertToSqliteExp(name) + "%' AND " + getFilterBySizeAndDirs(),
                null, "title_key");
    }

    /**
     * Reads the row at the cursor's current position, so the cursor must sit on a row and carry
     * every column read below. A missing column makes getColumnIndexOrThrow throw
     * IllegalArgumentException. DURATION goes into RecordingDuration and TITLE into mTrack.
     */
    public Song getSongFromCursor(Cursor cursor){
        if (cursor == null)
            return null;

        Song song = new Song();
        song.mId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
        song.mAlbum = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
        song.mAlbumId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
        song.mArtist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
        song.mUrl = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        song.RecordingDuration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
        song.mTrack = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));

        song.mSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
        song.mDateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
        song.mDateModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED));
        return song;
    }

    /**
     * Walks from the first row until isAfterLast, adding one Song per row, then closes the cursor.
     * A null or empty cursor gives an empty list and is left open.
     */
    public List<Song> getSongsFromCursor(Cursor cursor){
        List<Song> list = new ArrayList<Song>();
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false){
                list.add(getSongFromCursor(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }

        return list;
    }

    /**
     * The projection must include every column getSongFromCursor reads; passing null selects all
     * columns.
     */
    public List<Song> getAllSongs(String[] projection){
        Cursor c = getAllSongs(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,projection);
        List<Song> list = getSongsFromCursor(c);
        if (c != null)
            c.close();
        return list;
    }

    /**
     * Removes the MediaStore row whose _id equals id. The method returns without deleting when no
     * resolver is available.
     */
    public void deleteSongFromDB(long id){
        ContentResolver resolver = mApp.getContentResolver();
        if (resolver == null) {
            return;
        }
        String where = MediaStore.Audio.Media._ID + "=" + id;
        resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, null);
    }

    /**
     * Only sets IS_MUSIC to 0 on the row matching song.mId; no other Song field is written back.
     * Errors are printed and dropped.
     */
    public void updateSongFromDB(Song song)
    {
        ContentResolver resolver = mApp.getContentResolver();
        if (resolver != null) {
            try
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.IS_MUSIC, 0);
                resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        values, MediaStore.Audio.Media._ID + "=?",
                        new String[]{String.valueOf(song.mId)});
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
