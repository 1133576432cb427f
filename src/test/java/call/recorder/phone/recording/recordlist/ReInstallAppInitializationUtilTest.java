package call.recorder.phone.recording.recordlist;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.utility.FileUtil;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReInstallAppInitializationUtilTest {
    private Application app;

    @Before
    public void setUp() {
        app = RecordListTestSupport.setUp();
    }

    @After
    public void tearDown() {
        RecordListTestSupport.resetSingletons();
    }

    @Test
    public void rescanSavesRecordingFilesTheDatabaseLacks() throws Exception {
        // The folder is fixed once per sandbox, so earlier tests' recordings may still lie there.
        deleteTree(new File(FileUtil.RECORDS_SAVE_DIR));
        File dateDir = new File(FileUtil.RECORDS_SAVE_DIR, "20240105");
        dateDir.mkdirs();
        File file = new File(dateDir, "1c20240105123000n5551234_2.amr");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[900]);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        ReInstallAppInitializationUtil.InitializationAudioFile(app);
        RecordListTestSupport.waitUntil(() -> !SharedPreferencesUtil.getBoolean("pref_reinstall_app", true));

        List<Song> songs = DaoUtil.getInboxList(app);
        assertEquals(1, songs.size());
        Song song = songs.get(0);
        assertEquals(file.getPath(), song.mUrl);
        assertEquals("5551234", song.mPhoneNumber);
        assertEquals(1, song.mPhoneIsIncoming);
        // 12:30 is read on the 24-hour clock
        assertEquals("Call_2024-01-05 12:30", song.mDisplayName);
    }

    @Test
    public void aFileNamedByAnotherAppDoesNotStopTheRescan() throws Exception {
        deleteTree(new File(FileUtil.RECORDS_SAVE_DIR));
        File dateDir = new File(FileUtil.RECORDS_SAVE_DIR, "20240105");
        dateDir.mkdirs();
        for (String name : new String[]{"1c20240105123000n5551234_x.amr", "1c20240105123100n5551235_2.amr"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dateDir, name))) {
                out.write(new byte[900]);
            }
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        ReInstallAppInitializationUtil.InitializationAudioFile(app);
        RecordListTestSupport.waitUntil(() -> !SharedPreferencesUtil.getBoolean("pref_reinstall_app", true));
        assertEquals("5551235", DaoUtil.getInboxList(app).get(0).mPhoneNumber);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * MediaStore's audio table as far as the scan reads it: one row for any file asked about.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = selection.substring(selection.indexOf('\'') + 1, selection.lastIndexOf('\''));
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DATE_MODIFIED});
            cursor.addRow(new Object[]{7, "", 0, "", path, 4000, new File(path).getName(), new File(path).length(), 0, 0});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
