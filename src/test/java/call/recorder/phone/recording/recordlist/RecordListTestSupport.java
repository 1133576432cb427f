package call.recorder.phone.recording.recordlist;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import call.recorder.phone.recording.CallRecorderApplication;
import call.recorder.phone.recording.crop.util.EditAudioFileManager;
import call.recorder.phone.recording.db.DBMediaController;
import call.recorder.phone.recording.db.DaoHelper;
import call.recorder.phone.recording.db.DaoManager;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.player.Dispatcher;
import call.recorder.phone.recording.player.PlayerController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support for the recordings list and editor: fresh process singletons (each test has its
 * own database and looper), the app context the preferences read, storage permission, and
 * recordings on disk plus in the database.
 */
public class RecordListTestSupport {

    public static Application setUp() {
        resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(CallRecorderApplication.class, "mContext", app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return app;
    }

    public static void resetSingletons() {
        ReflectionHelpers.setStaticField(DaoManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DaoHelper.class, "mDaoHelper", null);
        ReflectionHelpers.setStaticField(DBMediaController.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PlayerController.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Dispatcher.class, "sInstance", null);
        ReflectionHelpers.setStaticField(EditAudioFileManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(OnLineAudioListManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // FileProvider caches its roots statically; each test has its own storage dir
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new java.util.HashMap<>());
    }

    /**
     * A recording file of the given size and its database row (a local call recording).
     */
    public static Song saveRecording(String name, int incoming, long dateAddedSec, int bytes) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "CallRecorder");
        dir.mkdirs();
        File file = new File(dir, name + ".amr");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        Song song = new Song();
        song.mUrl = file.getPath();
        song.mDisplayName = name;
        song.mPhoneNumber = "555" + name.length();
        song.mPhoneIsIncoming = incoming;
        song.mDateAdded = dateAddedSec;
        song.mSize = bytes;
        song.RecordingDuration = 5000;
        song.mRecorderChannel = 2;
        song.mIsCropEnable = 1;
        DaoUtil.save(RuntimeEnvironment.getApplication(), song);
        return song;
    }

    /**
     * Runs the main looper until done holds; background work (list loads, decoding) posts back to
     * it.
     */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }
}
