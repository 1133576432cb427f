package call.recorder.phone.recording.acr.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import call.recorder.phone.recording.db.DaoManager;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.ExcludedContact;
import call.recorder.phone.recording.utility.FileUtil;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;

import com.adsdk.common.AdSdkManager;
import com.milelia.call.app.LicenseCheck;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

/**
 * Simulated calls (phone-state broadcasts) through the engine into the Song table. The microphone
 * is Robolectric's AudioRecord shadow; the media scanner and MediaStore are stood in below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = RecorderManagerTest.ScannerStandIn.class)
public class RecorderManagerTest {
    private static final String NUMBER = "+15550100";

    private Application app;
    private RecorderManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The singletons of the engine and the database outlive a test in the same sandbox; the
        // settings store reads the context that CallRecorderApplication.onCreate would set.
        for (String[] field : new String[][]{{"com.milelia.call.app.AppHub", "sInstance"},
                {"com.milelia.call.app.CallRecorder", "callRecorder"},
                {RecorderManager.class.getName(), "mInstance"},
                {DaoManager.class.getName(), "mInstance"},
                {"call.recorder.phone.recording.db.DaoHelper", "mDaoHelper"},
                {"call.recorder.phone.recording.db.DBMediaController", "sInstance"},
                {"call.recorder.phone.recording.CallRecorderApplication", "mContext"}}) {
            java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, field[1].equals("mContext") ? app : null);
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        AdSdkManager.getInstance().initialize(app);
        SharedPreferencesUtil.putString("save_audio_file_path", new File(app.getFilesDir(), "CallRecorder").getPath());
        SharedPreferencesUtil.putInt(RecordUtils.PREF_CURRENT_AUDIO_FILE_FORMAT, 2); // WAV
        manager = RecorderManager.getInstance(app);
        manager.initCallRecordingModule();
    }

    @Test
    public void incomingCallIsSavedAsWavWithItsNumber() throws Exception {
        call(true);
        Cursor song = awaitSong();
        assertEquals(NUMBER, song.getString(song.getColumnIndex("phone_number")));
        assertEquals(1, song.getInt(song.getColumnIndex("phone_is_incoming")));
        File file = new File(song.getString(song.getColumnIndex("file_url")));
        song.close();
        assertTrue(file.getName().endsWith(".wav"));
        byte[] riff = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(riff);
        }
        assertEquals("RIFF", new String(riff, "US-ASCII"));
        assertTrue(file.length() > 44);
    }

    @Test
    public void outgoingCallIsSavedWithTheDialledNumber() throws Exception {
        call(false);
        Cursor song = awaitSong();
        assertEquals(NUMBER, song.getString(song.getColumnIndex("phone_number")));
        assertEquals(0, song.getInt(song.getColumnIndex("phone_is_incoming")));
        song.close();
    }

    @Test
    public void disabledRecordingRecordsNothing() throws Exception {
        manager.setEnableCallRecording(false);
        call(true);
        settle();
        assertEquals(0, savedFiles());
        assertEquals(0, songCount());
    }

    @Test
    public void excludedNumberIsDropped() throws Exception {
        ExcludedContact excluded = new ExcludedContact();
        excluded.contactPhone = "15550100"; // picked from contacts: stored without '+'
        DaoUtil.save(app, excluded);
        call(true);
        settle();
        assertEquals(0, savedFiles());
        assertEquals(0, songCount());
    }

    @Test
    public void licenceGateBlocksManualStart() throws Exception {
        manager.getCallRecorder().startRecording(app);
        settle();
        assertFalse(manager.isRecording());
        assertEquals(0, savedFiles());
        final int[] license = new int[1];
        Thread check = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    license[0] = manager.getCallRecorder().checkLicense(app);
                } catch (Exception ignored) {
                }
            }
        });
        check.start();
        check.join();
        assertEquals(LicenseCheck.NONE, license[0]);
    }

    private void call(boolean incoming) throws InterruptedException {
        if (incoming) {
            phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        } else {
            app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, NUMBER));
        }
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the default start delay
        Thread.sleep(200);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Cursor awaitSong() throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Cursor cursor = DaoManager.getInstance(app).query("Song", null, null, null, null);
            if (cursor.moveToFirst()) {
                return cursor;
            }
            cursor.close();
        }
        throw new AssertionError("no Song row saved");
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int songCount() {
        Cursor cursor = DaoManager.getInstance(app).query("Song", null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private int savedFiles() {
        File[] files = new File(FileUtil.getSaveFilePath(app)).listFiles(File::isFile);
        return files == null ? 0 : files.length;
    }

    /** The media scanner: reports every scanned file under one MediaStore uri. */
    @Implements(MediaScannerConnection.class)
    public static class ScannerStandIn {
        static String sPath;

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            sPath = paths[0];
            callback.onScanCompleted(sPath, Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1"));
        }
    }

    /** MediaStore: one audio row for the last scanned file. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID,
                    MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST,
                    MediaStore.MediaColumns.DATA, MediaStore.Audio.Media.DURATION, MediaStore.MediaColumns.TITLE,
                    MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED});
            File file = new File(ScannerStandIn.sPath);
            cursor.addRow(new Object[]{1, "", 0, "", file.getPath(), 0, file.getName(), file.length(), 0, 0});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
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
