package call.recorder.phone.recording.recordlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.download.DownLoadManager;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.external.util.QuickLoginToolTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;

/**
 * Online recordings kept by the server replacement for this device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnLineAudioListManagerTest {
    private Application app;
    private ApiServer server;
    private String uid;

    @Before
    public void setUp() throws Exception {
        app = RecordListTestSupport.setUp();
        ReflectionHelpers.setStaticField(OnLineAudioListManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DownLoadManager.class, "mInstance", null);
        server = new ApiServer(18080, "");
        server.start();
        uid = QuickLoginToolTest.loginDevice(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncListsTheServersRecordings() throws Exception {
        server.addRecording(uid, "+15550100", "CAsync1", 4);
        OnLineAudioListManager.getInstance(app).requestAudioList();
        RecordListTestSupport.waitUntil(() -> DaoUtil.getSong(app, "CAsync1") != null);

        Song song = DaoUtil.getSong(app, "CAsync1");
        assertEquals(1, song.mRecorderChannel);
        assertEquals(server.baseUrl() + "/recordings/CAsync1", song.RecordingUrl);
        assertEquals(4000, song.RecordingDuration);
        assertEquals("+15550100", song.mDisplayName);
    }

    @Test
    public void deleteForGoodRemovesItFromTheServer() throws Exception {
        server.addRecording(uid, "+15550100", "CAdel1", 2);
        assertTrue(server.recordingIds(uid).contains("CAdel1"));

        OnLineAudioListManager.getInstance(app).deleteOnlineAudio("CAdel1");
        RecordListTestSupport.waitUntil(() -> server.recordingIds(uid).isEmpty());
    }
}
