/*
 * Rebuilds database records for recordings already on storage, driven by a boolean preference flag
 * that reads as true when unset. InitializationAudioFile checks storage permission, the records
 * folder and that flag, then on a background thread walks the records folder up to three levels
 * deep. Each qualifying file is looked up with DBMediaController.getSongByPath, filled in from its
 * file name by analysisAudioFileName, and saved through DaoUtil unless already saved. After that
 * walk it scans the external storage root for "Cut_" files, clears the flag so later calls return
 * early, and posts a RetrievalDataEvent on the default EventBus.
 */
package call.recorder.phone.recording.recordlist;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import call.recorder.phone.recording.db.DBControllerContacts;
import call.recorder.phone.recording.db.DBMediaController;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.utility.FileUtil;
import call.recorder.phone.recording.utility.Logger;
import call.recorder.phone.recording.utility.PermissionHelper;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.TimeUtil;
import call.recorder.phone.recording.utility.eventbus.RetrievalDataEvent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class ReInstallAppInitializationUtil {

    /**
     * Preference key of the scan flag; reads default to true, so a scan runs until the background
     * thread writes false.
     */
    private static final String PREF_REINSTALL_APP = "pref_reinstall_app";

    /**
     * Gives true only when RECORDS_SAVE_DIR exists; an exception from building or checking the
     * File is printed and leaves the result false.
     */
    public static boolean isExistCallRecorderFolder() {
        boolean isExists = false;

        try {
            File f = new File(FileUtil.RECORDS_SAVE_DIR);
            if (f.exists()) {
                isExists = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isExists;
    }

    /**
     * Returns at once without storage permission, without the records folder, or when the flag is
     * already false; otherwise all work runs on a new thread and the caller is not blocked.
     */
    public static void InitializationAudioFile(Context context) {
        if (!PermissionHelper.hasPermissions(context, PermissionHelper.storage_permission))
            return;

        if (!isExistCallRecorderFolder()) return;

        boolean isReInstall = SharedPreferencesUtil.getBoolean(PREF_REINSTALL_APP, true);
        if (!isReInstall) {
            return;
        }

        // Obtained before the thread starts and captured as a final local by the anonymous thread.
        final DBMediaController dbMediaController = DBMediaController.getInstance(context);

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    File RecordsRootPath = new File(FileUtil.RECORDS_SAVE_DIR);

                    // Checked again because the folder can vanish between the early check and the
                    // thread running; the flag is still cleared so the scan doesn't repeat.
                    if (!RecordsRootPath.exists()) {
                        SharedPreferencesUtil.putBoolean(PREF_REINSTALL_APP, false);
                        return;
                    }

                    // listFiles gives null on an I/O error or for a non-directory; a null or empty
                    // listing also clears the flag and skips the event.
                    File[] dateLists = RecordsRootPath.listFiles();
                    if (dateLists == null || dateLists.length <= 0) {
                        SharedPreferencesUtil.putBoolean(PREF_REINSTALL_APP, false);
                        return;
                    }

                    Logger.d("dateLists = " + dateLists.length);

                    // Three layouts are handled: root/date folder/category folder/file, root/date
                    // folder/file, and files directly under the root.
                    for (int i = 0; i < dateLists.length; i++) {
                        // Reset for each top-level entry so a record from the previous entry is
                        // never saved again.
                        Song song = null;

                        File dateFile = dateLists[i];
                        if (!dateFile.exists())
                            continue;

                        if (dateFile.isDirectory()) {
                            Logger.d("isDirectory()  dateFile = " + dateFile.getAbsolutePath());

                            File[] categoryFileList = dateFile.listFiles();
                            if (categoryFileList == null || categoryFileList.length <= 0) {
                                continue;
                            }

                            for (int j = 0; j < categoryFileList.length; j++) {
                                File categoryFile = categoryFileList[j];
                                String currentFile = categoryFile.getAbsolutePath();

                                Logger.d("categoryFile : " + currentFile);

                                if (!categoryFile.exists())
                                    continue;

                                if (categoryFile.isDirectory()) {
                                    File[] mStoredRecordsList = categoryFile.listFiles();

                                    if (mStoredRecordsList != null && mStoredRecordsList.length > 0) {
                                        for (int k = 0; k < mStoredRecordsList.length; k++) {
                                            File mFile = mStoredRecordsList[k];
                                            // Only visible, non-empty regular files are
                                            // considered.
                                            if (mFile.exists() && mFile.isFile() && !mFile.isHidden() && mFile.length() > 0) {
                                                String filePath = mFile.getAbsolutePath();
                                                String f_name = mFile.getName();

                                                Logger.d("filePath : " + filePath);

                                                // A file whose name contains "Cut" is saved as an
                                                // edited channel-4 record here, and then still
                                                // reaches the lowercase "c" check below, so its name
                                                // may be parsed as well.
                                                if (f_name.contains("Cut")) {
                                                    Logger.d("filePath contains Cut");
                                                    Song cropSong = dbMediaController.getSongByPath(filePath);
                                                    if (cropSong != null) {
                                                        if (!DaoUtil.hasSaved(context, cropSong)) {
                                                            // The display name keeps the extension: a url ending
                                                            // in "/Cut_1.amr" gives "Cut_1.amr". Channel 4 is
                                                            // the value analysisAudioFileName treats as a cut
                                                            // recording.
                                                            String[] ctemp = cropSong.mUrl.split("/");
                                                            cropSong.mDisplayName = ctemp[ctemp.length - 1];
                                                            cropSong.mIsEdited = 1;
                                                            cropSong.mRecorderChannel = 4;
                                                            DaoUtil.save(context, cropSong);
                                                        }
                                                    }
                                                }

                                                // A lowercase 'c' is the separator
                                                // analysisAudioFileName splits on, so names without
                                                // one are skipped.
                                                if (!f_name.contains("c"))
                                                    continue;

                                                // A null lookup, or a null from the parser, leaves
                                                // song null and nothing is saved for this file.
                                                song = dbMediaController.getSongByPath(filePath);
                                                if (song != null) {
                                                    song = analysisAudioFileName(song, f_name, context);
                                                }

                                                if (song != null && !DaoUtil.hasSaved(context, song)) {
                                                    DaoUtil.save(context, song);
                                                }
                                            }
                                        }
                                    }
                                } else if (categoryFile.isFile()) {
                                    // Files sitting directly in a date folder; unlike the deepest
                                    // level there is no "Cut" branch here.
                                    if (!categoryFile.isHidden() && categoryFile.length() > 0) {
                                        String filePath = categoryFile.getAbsolutePath();
                                        String f_name = categoryFile.getName();

                                        if (!f_name.contains("c"))
                                            continue;

                                        song = dbMediaController.getSongByPath(filePath);
                                        if (song != null) {
                                            song = analysisAudioFileName(song, f_name, context);
                                            Logger.d("finalSong = " + song);
                                        }

                                        if (song != null && !DaoUtil.hasSaved(context, song)) {
                                            DaoUtil.save(context, song);
                                        }
                                    }
                                }
                            }
                        } else {
                            Logger.d("isFile()  dateFile = " + dateFile.getAbsolutePath());

                            // Files directly under the records root follow the same parse-and-save
                            // path.
                            if (dateFile.isFile() && !dateFile.isHidden() && dateFile.length() > 0) {
                                String filePath = dateFile.getAbsolutePath();
                                String f_name = dateFile.getName();

                                if (!f_name.contains("c"))
                                    continue;

                                song = dbMediaController.getSongByPath(filePath);
                                if (song != null) {
                                    song = analysisAudioFileName(song, f_name, context);
                                    Logger.d("finalSong = " + song);
                                }

                                if (song != null && !DaoUtil.hasSaved(context, song)) {
                                    DaoUtil.save(context, song);
                                }
                            }
                        }
                    }

                    // Only the top level of the storage root is listed, not its subfolders, and
                    // only names containing "Cut_" are taken.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File rootFile = Environment.getExternalStorageDirectory();
                        if (rootFile != null) {
                            File[] files = rootFile.listFiles();
                            if (files != null) {
                                for (File f : files) {
                                    if (f.isFile()) {
                                        if (f.getName().contains("Cut_")) {
                                            Logger.d("rootPath contains Cut_ f.getName() : " + f.getName());
                                            // Errors for one file are swallowed so the remaining
                                            // root files are still checked.
                                            try {
                                                Song cropSong = dbMediaController.getSongByPath(f.getAbsolutePath());
                                                if (cropSong != null) {
                                                    if (!DaoUtil.hasSaved(context, cropSong)) {
                                                        String[] ctemp = cropSong.mUrl.split("/");
                                                        // Unlike the folder branch, the extension is
                                                        // dropped: "Cut_1.amr" becomes "Cut_1", and the
                                                        // record is marked with direction 1.
                                                        cropSong.mDisplayName = ctemp[ctemp.length - 1].split("\\.")[0];
                                                        cropSong.mIsEdited = 1;
                                                        cropSong.mRecorderChannel = 4;
                                                        cropSong.mPhoneIsIncoming = 1;
                                                        DaoUtil.save(context, cropSong);
                                                    }
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Reached only when the walk finishes; an exception caught below skips both
                    // this and the event, so the next call scans again.
                    SharedPreferencesUtil.putBoolean(PREF_REINSTALL_APP, false);

                    // Posted from this background thread, not the main thread.
                    EventBus.getDefault().post(new RetrievalDataEvent());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.setName("ReInstallApp->InitializationAudioFile");
        thread.start();
    }

    // The file name holds the call direction, start time and number/channel, separated by 'c' and 'n'.
    private static Song analysisAudioFileName(Song song, String f_name, Context context) {
        // Example with name "1cTn555_2.amr", T being the 14-digit start time: splitting on 'c'
        // gives "1" and "Tn555_2.amr"; "1" sets direction 1; splitting the rest on 'n' gives T,
        // taken as StartTime, and "555_2.amr", which gives number 555 and channel 2.
        String[] directionAndRest = f_name.split("c");

        for (int i = 0; i < directionAndRest.length; i++) {
            // Segments of one or two characters are direction codes; "-1" maps to 0 like "0", and
            // any other short value leaves the direction unchanged.
            if (directionAndRest[i].length() == 1 || directionAndRest[i].length() == 2) {
                if (directionAndRest[i].equals("0")) {
                    song.mPhoneIsIncoming = 0;
                } else if (directionAndRest[i].equals("1")) {
                    song.mPhoneIsIncoming = 1;
                } else if (directionAndRest[i].equals("2")) {
                    song.mPhoneIsIncoming = 2;
                } else if (directionAndRest[i].equals("-1")) {
                    song.mPhoneIsIncoming = 0;
                }
            } else {
                // A long segment without 'n' makes the whole file unparseable, so null is returned
                // and the caller saves nothing.
                String[] timeAndNumber = directionAndRest[i].split("n");
                if (timeAndNumber.length == 1)
                    return null;

                for (int j = 0; j < timeAndNumber.length; j++) {
                    // The part holding a dot carries the number and optional channel before the
                    // extension; a part without a dot is taken as the start time.
                    if (timeAndNumber[j].contains(".")) {
                        String[] numberAndExt = timeAndNumber[j].split("\\.");
                        String info = numberAndExt[0];

                        String[] infos = null;
                        if (!TextUtils.isEmpty(info)) {
                            infos = info.split("_");
                        }

                        // An empty part before the dot, as in "n.amr", sets channel 0 and the
                        // break ends this inner loop.
                        if (infos == null || infos.length == 0) {
                            song.mRecorderChannel = 0;
                            break;
                        }

                        // One field sets the number with channel 0; more than two fields leave
                        // number and channel as they were.
                        if (infos.length == 1) {
                            song.mPhoneNumber = infos[0];
                            song.mRecorderChannel = 0;
                        } else if (infos.length == 2) {
                            song.mPhoneNumber = infos[0];
                            // A channel that is not numeric gives null, so the caller saves
                            // nothing for that file.
                            try {
                                song.mRecorderChannel = Integer.parseInt(infos[1].replace("_", ""));
                            } catch (NumberFormatException e) {
                                return null;
                            }
                        }

                        String contactName = "";

                        // The number becomes the display name first and is replaced by the contact
                        // name when DBControllerContacts.numToName returns a non-empty one.
                        if (!TextUtils.isEmpty(song.mPhoneNumber)) {
                            contactName = DBControllerContacts.numToName(context, song.mPhoneNumber);
                            song.mDisplayName = song.mPhoneNumber;
                        }

                        if (!TextUtils.isEmpty(contactName)) {
                            song.mDisplayName = contactName;
                            song.mContactName = contactName;
                        }
                    } else {
                        Logger.d("----> " + timeAndNumber[j]);
                        song.StartTime = timeAndNumber[j];
                    }
                }
            }
        }

        // Defaults for a rebuilt record: not edited and croppable; the channel-4 branches below
        // turn editing on and cropping off.
        song.mLoadStatue = 0;
        song.mIsEdited = 0;
        song.mIsCropEnable = 1;

        Logger.d("-------  " + song.mRecorderChannel + "   " + song.StartTime);

        if (!TextUtils.isEmpty(song.StartTime)) {
            // The start time is parsed with the 24-hour pattern "yyyyMMddHHmmss" that file names
            // are written with. The milliseconds are divided by 1000 for the date fields, so 1500
            // ms becomes 1 s.
            long ms = TimeUtil.formatStringToTime(song.StartTime, "yyyyMMddHHmmss");
            song.mDateAdded = ms / 1000;
            song.mDateModified = song.mDateAdded;

            // These prefixes overwrite any number or contact display name set above: channel 4
            // gives "Cut_", direction 2 gives "Voi_", anything else "Call_", each followed by the
            // start time to the minute.
            if (song.mRecorderChannel == 4) {
                song.mDisplayName = "Cut_" + TimeUtil.timeStamp2Date(ms, "yyyy-MM-dd HH:mm");
                song.mIsEdited = 1;
                song.mIsCropEnable = 0;
                Logger.e("1-------------- 4");
            } else {
                if (song.mPhoneIsIncoming != 2) {
                    song.mDisplayName = "Call_" + TimeUtil.timeStamp2Date(ms, "yyyy-MM-dd HH:mm");
                } else {
                    song.mDisplayName = "Voi_" + TimeUtil.timeStamp2Date(ms, "yyyy-MM-dd HH:mm");
                }
            }
        } else if (TextUtils.isEmpty(song.mDisplayName)) {
            // Without a start time, a name is built only when no number produced one, using the
            // current date string from TimeUtil.getStringDate with the same prefix rules.
            if (song.mRecorderChannel == 4) {
                song.mDisplayName = "Cut_" + TimeUtil.getStringDate();
                song.mIsEdited = 1;
                song.mIsCropEnable = 0;
                Logger.e("2-------------- 4");
            } else {
                if (song.mPhoneIsIncoming != 2) {
                    song.mDisplayName = "Call_" + TimeUtil.getStringDate();
                } else {
                    song.mDisplayName = "Voi_" + TimeUtil.getStringDate();
                }
            }
        }

        // Only a zero duration is filled, read from the file's metadata through
        // getDuration(String).
        if (song.RecordingDuration == 0) {
            song.RecordingDuration = getDuration(song.mUrl);
        }

        return song;
    }

    /**
     * Looks up the MediaStore audio row whose DATA column equals the path and returns its
     * DURATION; any exception is printed and logged and leaves 0.
     */
    private static int getDuration(Context context, String filePath) {
        int duration = 0;

        try {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] cursorCols = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DURATION};
            String selection = MediaStore.Audio.Media.DATA + "=?";
            String[] selectionArgs = {filePath};

            Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            // moveToFirst is false for an empty result, so a file unknown to MediaStore yields 0.
            if (cursor != null && cursor.moveToFirst()) {
                duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("1 getDuration()  exception : " + e.toString());
        }

        Logger.d("1 getDuration()  duration : " + duration);

        return duration;
    }

    /**
     * Reads the metadata duration string, in milliseconds, from the file; a missing or empty
     * value, or any failure while reading or parsing it, gives 0.
     */
    private static int getDuration(String filePath) {
        int duration = 0;

        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);

            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(time)) {
                duration = Integer.parseInt(time);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("2 getDuration()  exception : " + e.toString());
        } finally {
            // Released whether or not extraction succeeded; an error while releasing is only
            // printed, so the duration is still returned.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return duration;
    }
}
