package call.recorder.phone.recording.acr;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import call.recorder.phone.recording.acr.recorder.RecorderManager;
import call.recorder.phone.recording.acr.recorder.RecorderManagerTest;
import call.recorder.phone.recording.recordlist.RecordListTestSupport;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;

import com.adsdk.common.AdSdkManager;

import java.io.File;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support for the acr settings: a fresh engine recording into the app's files dir, and a
 * simulated incoming call (phone-state broadcasts). Tests using it add
 * RecorderManagerTest.ScannerStandIn to their shadows.
 */
public class AcrCallSupport {

    public static Application setUp() {
        Application app = RecordListTestSupport.setUp();
        for (String[] f : new String[][]{{"com.milelia.call.app.AppHub", "sInstance"},
                {"com.milelia.call.app.CallRecorder", "callRecorder"},
                {RecorderManager.class.getName(), "mInstance"}}) {
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(AcrCallSupport.class.getClassLoader(), f[0]), f[1], null);
        }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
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
        Robolectric.setupContentProvider(RecorderManagerTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
        AdSdkManager.getInstance().initialize(app);
        SharedPreferencesUtil.putString("save_audio_file_path", new File(app.getFilesDir(), "CallRecorder").getPath());
        RecorderManager.getInstance(app).initCallRecordingModule();
        return app;
    }

    /** An incoming call from number, answered and hung up after about a second. */
    public static void call(Application app, String number) throws Exception {
        phoneState(app, TelephonyManager.EXTRA_STATE_RINGING, number);
        phoneState(app, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(200);
        phoneState(app, TelephonyManager.EXTRA_STATE_IDLE, null);
        // the recording is moved, scanned and saved off the main thread
        for (int i = 0; i < 60; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void phoneState(Application app, String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
