package com.milelia.call.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;

/**
 * A simulated call through the engine in MP3: the PCM of Robolectric's AudioRecord shadow (a tone
 * here) is encoded by jump3r into an .mp3 file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppHubTest {

    @Test
    public void incomingCallInMp3YieldsMp3Frames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh engine: earlier classes in the sandbox leave it set up by RecorderManager (1 s incoming delay).
        ReflectionHelpers.setStaticField(AppHub.class, "sInstance", null);
        ReflectionHelpers.setStaticField(CallRecorder.class, "callRecorder", null);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int t;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2, t++) {
                    short sample = (short) (8000 * Math.sin(t * 2 * Math.PI * 440 / 16000));
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });
        final File[] complete = new File[1];
        CallRecorder recorder = CallRecorder.getInstance(app);
        recorder.setRecorderInterface((CallRecorderInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{CallRecorderInterface.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onRecordingComplete")) {
                        complete[0] = (File) args[0];
                    }
                    return null;
                }));
        recorder.setStorageDirectory(new File(app.getFilesDir(), "calls"));
        recorder.setMediaFormat(CallRecorder.FORMAT_MP3);
        recorder.setEnableCallRecording(true);

        phoneState(app, TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(app, TelephonyManager.EXTRA_STATE_OFFHOOK);
        Thread.sleep(500);
        phoneState(app, TelephonyManager.EXTRA_STATE_IDLE);
        for (int i = 0; i < 100 && complete[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(complete[0]);
        assertTrue(complete[0].getName().endsWith(".mp3"));
        byte[] head = new byte[3];
        try (FileInputStream in = new FileInputStream(complete[0])) {
            assertEquals(3, in.read(head));
        }
        assertTrue(new String(head, "ISO-8859-1").equals("ID3")
                || (head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0);
        assertTrue(complete[0].length() > 1000);
    }

    private void phoneState(Application app, String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+15550100"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
