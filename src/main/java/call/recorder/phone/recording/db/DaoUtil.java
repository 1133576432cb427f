/*
 * Reads and writes recording rows in the Song table and contact rows in the Exclude_contacts and
 * Special_contacts tables through the DaoManager singleton, and reads audio metadata from
 * Android's MediaStore. Most list readers run one query, map each row with getSongFromCursor, and
 * prune the table as they go. Rows whose local file is gone are deleted through PATH_DELETE_WHERE,
 * while channel 1 rows that still have a RecordingUrl are kept; if they pointed at a missing file,
 * resetFileUrl rewrites them to an empty path with online_file_statue 3, which is a state
 * getMergeNoneFileList later selects. Most readers close their cursor in a finally block and
 * swallow exceptions, returning whatever they gathered before the failure.
 */
package call.recorder.phone.recording.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import call.recorder.phone.recording.entity.ExcludedContact;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.entity.SpecialContact;
import call.recorder.phone.recording.utility.FileUtil;
import call.recorder.phone.recording.utility.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static and every call fetches the database through
 * DaoManager.getInstance(context), so nothing is held here between calls apart from constants.
 */
public class DaoUtil {

    private static final String TAG = "DaoUtil";


    private static final boolean DBG = false;

    // Matches rows by file_url, but an empty path never matches a channel 1 row that has a
    // RecordingUrl, since that row still has a remote copy.
    private static final String PATH_DELETE_WHERE = "file_url=? and (file_url<>'' or recorder_channel<>1 or rec_url is null or rec_url='')";


    /**
     * Dispatches on the runtime type. Each cast gives the argument a static type of Song,
     * ExcludedContact or SpecialContact, so Java picks the matching private overload instead of
     * calling this method again. A null or any other type returns false without touching the
     * database.
     */
    public static boolean save(Context context, Object object) {
        if (object instanceof Song) {
            Song song = (Song) object;
            return save(context, song);
        } else if (object instanceof ExcludedContact) {
            ExcludedContact contact = (ExcludedContact) object;
            return save(context, contact);
        } else if (object instanceof SpecialContact) {
            SpecialContact contact = (SpecialContact) object;
            return save(context, contact);
        } else {
            return false;
        }
    }


    /**
     * Inserts one Song row with every mapped column, including song_id taken from the entity; the
     * column set mirrors what getSongFromCursor reads back. The result starts at -1 and stays
     * there if insert throws, so true means insert returned a value other than -1.
     */
    private static boolean save(Context context, Song song) {
        ContentValues values = new ContentValues();
        values.put("song_id", song.mId);
        values.put("file_url", song.mUrl);
        values.put("track", song.mTrack);
        values.put("duration", song.RecordingDuration);
        values.put("size", song.mSize);
        values.put("date_added", song.mDateAdded);
        values.put("date_modified", song.mDateModified);
        values.put("phone_is_incoming", song.mPhoneIsIncoming);
        values.put("favorite_status", song.mFavoriteStatus);
        values.put("phone_number", song.mPhoneNumber);
        values.put("contact_name", song.mContactName);
        values.put("contact_photo_id", song.mPhotoId);
        values.put("display_name", song.mDisplayName);
        values.put("listen_status", song.mListenStatus);
        values.put("save_to_cloud_status", song.mSaveToCloudStatus);
        values.put("cloud_folder_id", song.mCloudFolderId);
        values.put("file_note", song.mAudioFileNote);
        values.put("is_recycle", song.mIsRecycle);
        values.put("recorder_channel", song.mRecorderChannel);
        values.put("is_edited", song.mIsEdited);
        values.put("is_crop_enable", song.mIsCropEnable);
        values.put("rec_uuid", song.CallUUID);
        values.put("rec_url", song.RecordingUrl);
        values.put("from_num", song.FromNum);
        values.put("to_num", song.ToNum);
        values.put("start_time", song.StartTime);
        values.put("crp_recording_price", song.RecordingPrice);
        values.put("online_file_statue", song.mLoadStatue);
        long result = -1;
        try {
            result = DaoManager.getInstance(context).insert("Song", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result != -1;
    }


    /**
     * Stores the phone number under the column contact_phont, the same name
     * getExcludedContactFromCursor reads, so the two must change together. Any exception is
     * dropped silently and shows only as false.
     */
    private static boolean save(Context context, ExcludedContact contact) {
        ContentValues values = new ContentValues();
        values.put("contact_name", contact.contactName);
        values.put("contact_phont", contact.contactPhone);
        long result = -1;
        try {
            DaoManager daoManager = DaoManager.getInstance(context);
            result = daoManager.insert("Exclude_contacts", null, values);
        } catch (Exception e) {
        }
        return result != -1;
    }


    /**
     * Same pattern for Special_contacts, whose phone column is spelled contact_phone, matching
     * getSpecialContactFromCursor.
     */
    private static boolean save(Context context, SpecialContact contact) {
        ContentValues values = new ContentValues();
        values.put("contact_name", contact.contactName);
        values.put("contact_phone", contact.contactPhone);
        long result = -1;
        try {
            result = DaoManager.getInstance(context).insert("Special_contacts", null, values);
        } catch (Exception e) {
        }
        return result != -1;
    }


    /**
     * Returns every Song row, recycled ones included, in whatever order the query yields, because
     * the SQL has no ORDER BY. Each row goes through the keep, reset or delete rule below, so
     * reading the list can also change the table.
     */
    public static List<Song> getAudioList(Context context) {
        List<Song> audioList = new ArrayList<>();

        String sql = "select * from Song";
        Cursor cursor = null;
        try {
            cursor = DaoManager.getInstance(context).query(sql, null);
            // Checking the count before moveToFirst lets an empty result skip the loop and return
            // the empty list.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = getSongFromCursor(cursor);
                    // A row is kept if its file exists; otherwise it survives only as a channel 1
                    // row that still has a RecordingUrl.
                    if (TextUtils.isEmpty(song.mUrl) || !FileUtil.fileIsExists(song.mUrl)) {
                        if (song.mRecorderChannel == 1 && !TextUtils.isEmpty(song.RecordingUrl)) {
                            if (TextUtils.isEmpty(song.mUrl)) {
                                audioList.add(song);
                            } else {
                                // Worked case: file_url points at a file that no longer exists,
                                // the channel is 1 and rec_url is set. mUrl becomes empty and
                                // mLoadStatue 3, resetFileUrl writes both to the rows with this
                                // rec_uuid, and the song is listed only if that update changed at
                                // least one row. Afterwards the row matches getMergeNoneFileList
                                // through file_url='' and online_file_statue=3.
                                song.mUrl = "";
                                song.mLoadStatue = 3;
                                boolean result = resetFileUrl(context, song);
                                if (result) {
                                    audioList.add(song);
                                }
                            }
                        } else {
                            // Every row sharing this file_url is deleted, not just the current
                            // one, except channel 1 rows with a RecordingUrl when the path is
                            // empty. When mUrl is null, String.valueOf turns it into the text
                            // "null", so only a row storing that literal path would match.
                            delete(context, "Song", PATH_DELETE_WHERE, new String[]{String.valueOf(song.mUrl)});
                        }
                    } else {
                        audioList.add(song);
                    }
                    // The cursor advances after every branch. An exception from delete or
                    // resetFileUrl leaves the loop for the catch below, and the songs already
                    // added are still returned.
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return audioList;
    }


    /**
     * Search variant: createCursor limits rows to non-recycled ones whose display_name,
     * phone_number, file_note or contact_name contains key, newest first. The same per-row keep,
     * reset or delete rule as getAudioList then applies.
     */
    public static List<Song> getAudioList(Context context, String key) {
        List<Song> audioList = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = createCursor(context, key);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = getSongFromCursor(cursor);
                    if (TextUtils.isEmpty(song.mUrl) || !FileUtil.fileIsExists(song.mUrl)) {
                        if (song.mRecorderChannel == 1 && !TextUtils.isEmpty(song.RecordingUrl)) {
                            if (TextUtils.isEmpty(song.mUrl)) {
                                audioList.add(song);
                            } else {
                                song.mUrl = "";
                                song.mLoadStatue = 3;
                                boolean result = resetFileUrl(context, song);
                                if (result) {
                                    audioList.add(song);
                                }
                            }
                        } else {
                            delete(context, "Song", PATH_DELETE_WHERE, new String[]{String.valueOf(song.mUrl)});
                        }
                    } else {
                        audioList.add(song);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return audioList;
    }


    /**
     * Non-recycled rows, newest first, pruned row by row as in getAudioList. Exceptions are
     * dropped silently, so a failure returns the songs gathered before it.
     */
    public static List<Song> getInboxList(Context context) {
        List<Song> inboxList = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = DaoManager.getInstance(context).query("Song", null, "is_recycle=?", new String[]{"0"}, "date_added DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = getSongFromCursor(cursor);
                    if (TextUtils.isEmpty(song.mUrl) || !FileUtil.fileIsExists(song.mUrl)) {
                        if (song.mRecorderChannel == 1 && !TextUtils.isEmpty(song.RecordingUrl)) {
                            if (TextUtils.isEmpty(song.mUrl)) {
                                inboxList.add(song);
                            } else {
                                song.mUrl = "";
                                song.mLoadStatue = 3;
                                boolean result = resetFileUrl(context, song);
                                if (result) {
                                    inboxList.add(song);
                                }
                            }
                        } else {
                            delete(context, "Song", PATH_DELETE_WHERE, new String[]{String.valueOf(song.mUrl)});
                        }
                    } else {
                        inboxList.add(song);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return inboxList;
    }


    /**
     * Rows with favorite_status 1 and is_recycle 0, newest first, with the same keep, reset or
     * delete rule per row.
     */
    public static List<Song> getFavoriteList(Context context) {
        DaoManager daoManager = DaoManager.getInstance(context);
        List<Song> favoriteList = new ArrayList<>();

        Cursor cursor = null;
        try {
            String selection = "favorite_status=? and is_recycle=?";
            cursor = daoManager.query("Song", null, selection, new String[]{"1", "0"}, "date_added DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = getSongFromCursor(cursor);
                    if (TextUtils.isEmpty(song.mUrl) || !FileUtil.fileIsExists(song.mUrl)) {
                        if (song.mRecorderChannel == 1 && !TextUtils.isEmpty(song.RecordingUrl)) {
                            if (TextUtils.isEmpty(song.mUrl)) {
                                favoriteList.add(song);
                            } else {
                                song.mUrl = "";
                                song.mLoadStatue = 3;
                                boolean result = resetFileUrl(context, song);
                                if (result) {
                                    favoriteList.add(song);
                                }
                            }
                        } else {
                            delete(context, "Song", PATH_DELETE_WHERE, new String[]{String.valueOf(song.mUrl)});
                        }
                    } else {
                        favoriteList.add(song);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return favoriteList;
    }


    /**
     * Rows with is_edited 1 and is_recycle 0, newest first. There is no remote fallback here: any
     * row whose path FileUtil.fileIsExists rejects is left out of the list and passed to delete.
     * For a channel 1 row with a RecordingUrl and an empty path, PATH_DELETE_WHERE keeps the row
     * in the table, but it is still missing from this list.
     */
    public static List<Song> getEditedSongList(Context context) {
        List<Song> editedList = new ArrayList<>();

        Cursor cursor = null;
        try {
            String selection = "is_edited=? and is_recycle=?";
            cursor = DaoManager.getInstance(context).query("Song", null, selection, new String[]{"1", "0"}, "date_added DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = getSongFromCursor(cursor);
                    if (!FileUtil.fileIsExists(song.mUrl)) {
                        delete(context, "Song", PATH_DELETE_WHERE, new String[]{String.valueOf(song.mUrl)});
                    } else {
                        editedList.add(song);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return editedList;
    }


    /**
     * Incoming calls are rows with phone_is_incoming 1 that are not recycled, newest first, pruned
     * like getInboxList.
     */
    public static List<Song> getIncallList(Context context) {
        DaoManager daoManager = DaoManager.getInstance(context);
        List<Song> incallList = new ArrayList<>();

        Cursor cursor = null;
        try {
            String selection = "phone_is_incoming=? and is_recycle=?";
            cursor = daoManager.query("Song", null, selection, new String[]{"1", "0"}, "date_added DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = getSongFromCursor(cursor);
                    if (TextUtils.isEmpty(song.mUrl) || !FileUtil.fileIsExists(song.mUrl)) {
                        if (song.mRecorderChannel == 1 && !TextUtils.isEmpty(song.RecordingUrl)) {
                            if (TextUtils.isEmpty(song.mUrl)) {
                                incallList.add(song);
                            } else {
                                song.mUrl = "";
                                song.mLoadStatue = 3;
                                boolean result = resetFileUrl(context, song);
                                if (result) {
                                    incallList.add(song);
                                }
                            }
                        } else {
                            delete(context, "Song", PATH_DELETE_WHERE, new String[]{String.valueOf(song.mUrl)});
                        }
                    } else {
                        incallList.add(song);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return incallList;
    }


    /**
     * Outgoing calls use the same query with phone_is_incoming 0, so a row holding any other value
     * in that column appears in neither this list nor getIncallList.
     */
    public static List<Song> getOutcallList(Context context) {
        DaoManager daoManager = DaoManager.getInstance(context);
        List<Song> outcallList = new ArrayList<>();

        Cursor cursor = null;
        try {
            String selection = "phone_is_incoming=? and is_recycle=?";
            cursor = daoManager.query("Song", null, selection, new String[]{"0", "0"}, "date_added DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = getSongFromCursor(cursor);
                    if (TextUtils.isEmpty(song.mUrl) || !FileUtil.fileIsExists(song.mUrl)) {
                        if (song.mRecorderChannel == 1 && !TextUtils.isEmpty(song.RecordingUrl)) {
                            if (TextUtils.isEmpty(song.mUrl)) {
                                outcallList.add(song);
                            } else {
                                song.mUrl = "";
                                song.mLoadStatue = 3;
                                boolean result = resetFileUrl(context, song);
                                if (result) {
                                    outcallList.add(song);
                                }
                            }
                        } else {
                            delete(context, "Song", PATH_DELETE_WHERE, new String[]{String.valueOf(song.mUrl)});
                        }
                    } else {
                        outcallList.add(song);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return outcallList;
    }


    /**
     * Only recorder_channel 2 rows that are not recycled, newest first. A missing file leads
     * straight to delete, because the channel 1 remote fallback does not apply, and the
     * PATH_DELETE_WHERE guard passes since the channel is not 1.
     */
    public static List<Song> getLocalAudioList(Context context) {
        DaoManager daoManager = DaoManager.getInstance(context);
        List<Song> audioList = new ArrayList<>();

        Cursor cursor = null;
        try {
            String selection = "recorder_channel=? and is_recycle=?";
            cursor = daoManager.query("Song", null, selection, new String[]{"2", "0"}, "date_added DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = getSongFromCursor(cursor);
                    if (!FileUtil.fileIsExists(song.mUrl)) {
                        delete(context, "Song", PATH_DELETE_WHERE, new String[]{String.valueOf(song.mUrl)});
                    } else {
                        audioList.add(song);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return audioList;
    }


    /**
     * Channel 1 rows that are not recycled, newest first. The test here is the RecordingUrl, not
     * the file. Rows without one are deleted by path, and because their rec_url is null or empty,
     * PATH_DELETE_WHERE matches them even when the path is empty. Rows with a RecordingUrl are
     * listed whether or not their local file exists.
     */
    public static List<Song> getMergeAudioList(Context context) {
        DaoManager daoManager = DaoManager.getInstance(context);
        List<Song> audioList = new ArrayList<>();

        Cursor cursor = null;
        try {
            String selection = "recorder_channel=? and is_recycle=?";
            cursor = daoManager.query("Song", null, selection, new String[]{"1", "0"}, "date_added DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = getSongFromCursor(cursor);
                    if (TextUtils.isEmpty(song.RecordingUrl)) {
                        delete(context, "Song", PATH_DELETE_WHERE, new String[]{String.valueOf(song.mUrl)});
                    } else {
                        audioList.add(song);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return audioList;
    }


    /**
     * Lists channel 1, non-recycled rows that lack a usable local file but still have a
     * RecordingUrl. Matching rows without a RecordingUrl are deleted instead of listed.
     */
    public static List<Song> getMergeNoneFileList(Context context) {
        DaoManager daoManager = DaoManager.getInstance(context);
        List<Song> nonefileList = new ArrayList<>();

        Cursor cursor = null;
        try {
            // A row qualifies when file_url is NULL, '<unknown>' or empty, or when
            // online_file_statue is 2 or 3. The reset step in the list readers, which sets an
            // empty path and status 3, is one way a row enters this set.
            String sql = "select * from Song where recorder_channel"
                    + "=1 and is_recycle=0 and ("
                    + "file_url is null or "
                    + "file_url='<unknown>' or "
                    + "file_url=\"\" or "
                    + "online_file_statue=2 or "
                    + "online_file_statue=3)";
            cursor = daoManager.query(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = getSongFromCursor(cursor);
                    if (TextUtils.isEmpty(song.RecordingUrl)) {
                        delete(context, "Song", PATH_DELETE_WHERE, new String[]{String.valueOf(song.mUrl)});
                    } else {
                        nonefileList.add(song);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return nonefileList;
    }


    /**
     * Non-recycled rows with the same phone_number as the given song, newest first; only the
     * argument's phone number is read. A row is listed only if its file exists; otherwise it is
     * passed to delete through PATH_DELETE_WHERE, with no remote fallback.
     */
    public static List<Song> getContactHistory(Context context, Song song) {
        DaoManager daoManager = DaoManager.getInstance(context);
        List<Song> historyList = new ArrayList<>();

        Cursor cursor = null;
        try {
            String selection = "phone_number=? and is_recycle=?";
            cursor = daoManager.query("Song", null, selection, new String[]{song.mPhoneNumber, "0"}, "date_added DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song item = getSongFromCursor(cursor);
                    if (!FileUtil.fileIsExists(item.mUrl)) {
                        delete(context, "Song", PATH_DELETE_WHERE, new String[]{String.valueOf(item.mUrl)});
                    } else {
                        historyList.add(item);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return historyList;
    }


    /**
     * Recycled rows (is_recycle 1), newest first, with the same keep, reset or delete rule as the
     * live lists, so pruning also reaches the recycle bin.
     */
    public static List<Song> getRecycleBinList(Context context) {
        DaoManager daoManager = DaoManager.getInstance(context);
        List<Song> recycleBinList = new ArrayList<>();

        Cursor cursor = null;
        try {
            String selection = "is_recycle=?";
            cursor = daoManager.query("Song", null, selection, new String[]{"1"}, "date_added DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = getSongFromCursor(cursor);
                    if (TextUtils.isEmpty(song.mUrl) || !FileUtil.fileIsExists(song.mUrl)) {
                        if (song.mRecorderChannel == 1 && !TextUtils.isEmpty(song.RecordingUrl)) {
                            if (TextUtils.isEmpty(song.mUrl)) {
                                recycleBinList.add(song);
                            } else {
                                song.mUrl = "";
                                song.mLoadStatue = 3;
                                boolean result = resetFileUrl(context, song);
                                if (result) {
                                    recycleBinList.add(song);
                                }
                            }
                        } else {
                            delete(context, "Song", PATH_DELETE_WHERE, new String[]{String.valueOf(song.mUrl)});
                        }
                    } else {
                        recycleBinList.add(song);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return recycleBinList;
    }


    /**
     * Maps every Exclude_contacts row in query order. An empty table, a null cursor or an
     * exception all give an empty list.
     */
    public static List<ExcludedContact> getExcludedCallList(Context context) {
        DaoManager daoManager = DaoManager.getInstance(context);
        List<ExcludedContact> results = new ArrayList<>();

        Cursor cursor = null;
        try {
            String sql = "select * from Exclude_contacts";
            cursor = daoManager.query(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    results.add(getExcludedContactFromCursor(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }


    /**
     * Same as getExcludedCallList for Special_contacts, mapped through
     * getSpecialContactFromCursor.
     */
    public static List<SpecialContact> getSpecialContactList(Context context) {
        DaoManager daoManager = DaoManager.getInstance(context);
        List<SpecialContact> results = new ArrayList<>();

        Cursor cursor = null;
        try {
            String sql = "select * from Special_contacts";
            cursor = daoManager.query(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    results.add(getSpecialContactFromCursor(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }


    /**
     * Reports true unless the query yields at least one row, so a failed query or a null cursor
     * also counts as empty. The whole table is selected only to read its row count.
     */
    public static boolean isEmptySpecialTable(Context context) {
        boolean result = true;

        DaoManager daoManager = DaoManager.getInstance(context);
        Cursor cursor = null;
        try {
            String sql = "select * from Special_contacts";
            cursor = daoManager.query(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = false;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Reads the first row behind a content Uri and maps it with MediaStore column names. It
     * returns null when the Uri has no rows, when a needed column is absent (getColumnIndexOrThrow
     * throws and the catch absorbs it) or when the query fails.
     */
    public static Song getSongByUri(Context context, Uri uri) {
        Song result = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = getSystemSongFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Looks up external audio whose DATA column matches path under LIKE. No % is added, so the
     * path matches itself, with any % or _ inside it acting as wildcards. The first row in the
     * default sort order is mapped, or null is returned.
     */
    public static Song getSongByPath(Context context, String path) {
        Song result = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null,
                    MediaStore.Audio.Media.DATA + " like ?",
                    new String[]{path},
                    MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = getSystemSongFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Builds a Song from MediaStore audio columns only: id, path, display name, size, duration and
     * the two dates. Every other field keeps whatever the Song constructor sets, so call and cloud
     * fields are not filled here.
     */
    private static Song getSystemSongFromCursor(Cursor cursor) {
        Song song = new Song();
        // Extract the data from the cursor
        song.mId = cursor.getInt(cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        song.mUrl = cursor.getString(cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        song.mDisplayName = cursor
                .getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));

        song.mSize = cursor.getLong(cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
        song.RecordingDuration = cursor.getInt(cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
        song.mDateAdded = cursor.getLong(cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED));
        song.mDateModified = cursor.getLong(cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
        return song;
    }

    /**
     * Finds a non-recycled row by song_id. A recycled row with that id gives null, as does no
     * match or an error; if several rows match, only the first is read.
     */
    public static Song getSong(Context context, long id) {
        Song result = null;

        DaoManager daoManager = DaoManager.getInstance(context);
        Cursor cursor = null;
        try {
            String selection = "song_id=? and is_recycle=?";
            cursor = daoManager.query("Song", null, selection, new String[]{String.valueOf(id), "0"}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    result = getSongFromCursor(cursor);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same lookup by rec_uuid among non-recycled rows, returning the first match or null.
     */
    public static Song getSong(Context context, String uuid) {
        Song result = null;
        DaoManager daoManager = DaoManager.getInstance(context);
        Cursor cursor = null;
        try {
            String selection = "rec_uuid=? and is_recycle=?";
            cursor = daoManager.query("Song", null, selection, new String[]{uuid, "0"}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    result = getSongFromCursor(cursor);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Thin wrapper that returns true when at least one row changed. It has no try block, so
     * exceptions from DaoManager reach the caller; in the list readers they land in the reader's
     * own catch.
     */
    public static boolean update(Context context, String table, ContentValues values, String whereClause, String[] whereArgs) {
        DaoManager daoManager = DaoManager.getInstance(context);
        int result = daoManager.update(table, values, whereClause, whereArgs);
        return result > 0;
    }


    /**
     * Returns true when at least one row was removed. Like update, it lets exceptions propagate to
     * the caller.
     */
    public static boolean delete(Context context, String table, String whereClause, String[] whereArgs) {
        DaoManager daoManager = DaoManager.getInstance(context);
        int result = daoManager.delete(table, whereClause, whereArgs);
        return result > 0;
    }


    /**
     * Removes every Song row whose rec_uuid equals the song's CallUUID or whose rec_url equals its
     * RecordingUrl, so duplicates on either key are removed together. An exception gives false.
     */
    public static boolean deleteOnLineData(Context context, Song song) {
        boolean result = false;
        try {
            result = delete(context,
                    "Song",
                    "rec_uuid=? or rec_url=?",
                    new String[]{song.CallUUID, song.RecordingUrl});
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Updates the call and online columns of the rows whose file_url equals song.mUrl. The
     * file_url itself and the contact, favorite, note, size and recycle columns are left
     * unchanged. False means no row had that path.
     */
    public static boolean update(Context context, Song song) {
        ContentValues values = new ContentValues();
        values.put("rec_uuid", song.CallUUID);
        values.put("rec_url", song.RecordingUrl);
        values.put("date_added", song.mDateAdded);
        values.put("date_modified", song.mDateModified);
        values.put("from_num", song.FromNum);
        values.put("is_crop_enable", song.mIsCropEnable);
        values.put("is_edited", song.mIsEdited);
        values.put("to_num", song.ToNum);
        values.put("online_file_statue", song.mLoadStatue);
        values.put("phone_is_incoming", song.mPhoneIsIncoming);
        values.put("recorder_channel", song.mRecorderChannel);
        values.put("start_time", song.StartTime);
        boolean result = update(context, "Song", values, "file_url=?", new String[]{song.mUrl});
        return result;
    }

    /**
     * Writes song.mUrl and song.mLoadStatue to every row sharing the song's rec_uuid. This lets
     * the path be changed, which update(Context, Song) cannot do because it matches on the path.
     * The list readers add a reset song only when this returns true.
     */
    public static boolean resetFileUrl(Context context, Song song) {
        ContentValues values = new ContentValues();
        values.put("file_url", song.mUrl);
        values.put("online_file_statue", song.mLoadStatue);
        boolean result = update(context, "Song", values, "rec_uuid=?", new String[]{song.CallUUID});
        return result;
    }

    /**
     * True only when the query returns a cursor with at least one row; a null cursor, zero rows or
     * an exception give false. The early returns still run the finally block, so the cursor is
     * closed on every return.
     */
    public static boolean hasSaved(Context context, String table, String[] columns, String selectionClause, String[] selectionArgs, String orderBy) {
        Cursor cursor = null;
        try {
            cursor = DaoManager.getInstance(context).query(table, columns, selectionClause, selectionArgs, orderBy);
            if (cursor == null) {
                return false;
            }
            int count = cursor.getCount();
            if (count > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }


    /**
     * Checks for any row, recycled or not, stored with the song's path; a null mUrl is searched as
     * the text "null".
     */
    public static boolean hasSaved(Context context, Song song) {
        boolean result = false;
        try {
            result = hasSaved(context, "Song", null, "file_url=?", new String[]{String.valueOf(song.mUrl)}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Returns the stored row matching the song's CallUUID or RecordingUrl. With two or more
     * matches it deletes all of them through deleteOnLineData and returns null when that succeeds;
     * if the delete removes nothing, it falls through and returns the first match. Example: rows A
     * and B share a rec_uuid, so both are removed and the caller gets null rather than either row.
     */
    public static Song hasOnLineData(Context context, Song song) {
        Cursor cursor = null;
        try {
            cursor = DaoManager.getInstance(context).query("Song",
                    null,
                    "rec_uuid=? or rec_url=?",
                    new String[]{song.CallUUID, song.RecordingUrl},
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.getCount() > 1) {
                    boolean result = deleteOnLineData(context, song);
                    Logger.e("删除 db 中重复的线上数据...");
                    if (result) {
                        return null;
                    }
                }
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    return getSongFromCursor(cursor);
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("hasOnLineData() exception : " + e.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the first row stored with exactly this path whose rec_url is SQL NULL; a row whose
     * rec_url is an empty string does not match. It returns null when nothing matches or the query
     * fails.
     */
    public static Song isOnLineDataByReInstallScan(Context context, String filePath) {
        Cursor cursor = null;
        try {
            String where = "select * from Song where file_url=? and rec_url is null";
            cursor = DaoManager.getInstance(context).query(where, new String[]{filePath});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    return getSongFromCursor(cursor);
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("isOnLineDataByReInstallScan() exception : " + e.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * True unless some non-recycled Song row exists; a query error or a null cursor also reports
     * true.
     */
    public static boolean isEmptyAudioData(Context context) {
        boolean result = true;
        Cursor cursor = null;
        try {
            cursor = DaoManager.getInstance(context).query("Song", null, "is_recycle=?", new String[]{"0"}, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = false;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Sums size over every Song row, recycled ones included. The column is looked up by the name
     * getColumnName(0) returns, which resolves to index 0 whatever name SQLite gives the
     * aggregate. An exception or a null cursor gives 0.
     */
    public static long getAllFileSize(Context context) {
        try {
            Cursor cursor = DaoManager.getInstance(context).query("select sum (size) from Song", null);
            if (cursor != null) {
                cursor.moveToFirst();
                long allSize = cursor.getLong(cursor.getColumnIndexOrThrow(cursor.getColumnName(0)));
                cursor.close();
                return allSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Inverse of save(Song): it reads each column by name, so a missing column makes
     * getColumnIndexOrThrow throw IllegalArgumentException, which the callers in this class catch.
     * The cursor must already sit on a row, and its position is not moved.
     */
    public static Song getSongFromCursor(Cursor cursor) {
        Song song = new Song();
        song.mId = cursor.getInt(cursor.getColumnIndexOrThrow("song_id"));
        song.mUrl = cursor.getString(cursor.getColumnIndexOrThrow("file_url"));
        song.mTrack = cursor.getString(cursor
                .getColumnIndexOrThrow("track"));
        song.RecordingDuration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
        song.mSize = cursor.getInt(cursor.getColumnIndexOrThrow("size"));
        song.mDateAdded = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
        song.mDateModified = cursor.getLong(cursor.getColumnIndexOrThrow("date_modified"));
        song.mPhoneIsIncoming = cursor.getInt(cursor.getColumnIndexOrThrow("phone_is_incoming"));
        song.mFavoriteStatus = cursor.getInt(cursor.getColumnIndexOrThrow("favorite_status"));
        song.mPhoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("phone_number"));
        song.mContactName = cursor.getString(cursor
                .getColumnIndexOrThrow("contact_name"));
        song.mPhotoId = cursor.getString(cursor.getColumnIndexOrThrow("contact_photo_id"));
        song.mDisplayName = cursor
                .getString(cursor.getColumnIndexOrThrow("display_name"));
        song.mListenStatus = cursor.getInt(cursor.getColumnIndexOrThrow("listen_status"));
        song.mSaveToCloudStatus = cursor.getInt(cursor.getColumnIndexOrThrow("save_to_cloud_status"));
        song.mCloudFolderId = cursor.getString(cursor.getColumnIndexOrThrow("cloud_folder_id"));
        song.mAudioFileNote = cursor.getString(cursor.getColumnIndexOrThrow("file_note"));
        song.mIsRecycle = cursor.getInt(cursor.getColumnIndexOrThrow("is_recycle"));
        song.mRecorderChannel = cursor.getInt(cursor.getColumnIndexOrThrow("recorder_channel"));
        song.mIsEdited = cursor.getInt(cursor.getColumnIndexOrThrow("is_edited"));
        song.mIsCropEnable = cursor.getInt(cursor.getColumnIndexOrThrow("is_crop_enable"));
        song.mLoadStatue = cursor.getInt(cursor.getColumnIndexOrThrow("online_file_statue"));

        song.CallUUID = cursor.getString(cursor.getColumnIndexOrThrow("rec_uuid"));
        song.RecordingUrl = cursor.getString(cursor.getColumnIndexOrThrow("rec_url"));
        song.FromNum = cursor.getString(cursor.getColumnIndexOrThrow("from_num"));
        song.ToNum = cursor.getString(cursor.getColumnIndexOrThrow("to_num"));
        song.StartTime = cursor.getString(cursor.getColumnIndexOrThrow("start_time"));
        song.RecordingPrice = cursor.getString(cursor.getColumnIndexOrThrow("crp_recording_price"));

        return song;
    }


    /**
     * Reads contact_phont, matching the column that save(ExcludedContact) writes.
     */
    public static ExcludedContact getExcludedContactFromCursor(Cursor cursor) {
        ExcludedContact contact = new ExcludedContact();
        contact.contactName = cursor.getString(cursor.getColumnIndexOrThrow("contact_name"));
        contact.contactPhone = cursor.getString(cursor.getColumnIndexOrThrow("contact_phont"));
        return contact;
    }


    /**
     * Reads contact_phone, matching the column that save(SpecialContact) writes.
     */
    public static SpecialContact getSpecialContactFromCursor(Cursor cursor) {
        SpecialContact contact = new SpecialContact();
        contact.contactName = cursor.getString(cursor.getColumnIndexOrThrow("contact_name"));
        contact.contactPhone = cursor.getString(cursor.getColumnIndexOrThrow("contact_phone"));
        return contact;
    }

    /**
     * Builds the search cursor for getAudioList(Context, String); the same %key% pattern is bound
     * once per placeholder, so key may appear anywhere in any of the four columns. Worked case:
     * key 555 gives %555%, which matches a phone_number of 0105551234. A null key becomes %null%
     * through string concatenation, and any % or _ in key acts as a wildcard. Returns null if the
     * query throws, which the caller's null check handles.
     */
    private static Cursor createCursor(Context context, String key) {
        String sql = "select * from Song where "
                + "is_recycle=0 and ("
                + "display_name like ? or "
                + "phone_number like ? or "
                + "file_note like ? or "
                + "contact_name like ?"
                + ") ORDER BY date_added DESC";
        String pattern = "%" + key + "%";
        Cursor cursor = null;
        try {
            cursor = DaoManager.getInstance(context).query(sql, new String[]{pattern, pattern, pattern, pattern});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }
}
