package call.recorder.phone.recording.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.external.util.QuickLoginToolTest;
import call.recorder.phone.recording.recordlist.OnLineAudioListManager;
import call.recorder.phone.recording.recordlist.RecordListTestSupport;
import call.recorder.phone.recording.utility.FileUtil;

import com.liulishuo.okdownload.OkDownloadProvider;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;

/**
 * Downloads of online recordings from the server replacement, through the job service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownLoadManagerTest {
    private Application app;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        app = RecordListTestSupport.setUp();
        ReflectionHelpers.setStaticField(OnLineAudioListManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DownLoadManager.class, "mInstance", null);
        // Process-wide state that outlives a test: the job enqueuer of the last app, okdownload's
        // context (its provider is in the manifest, which Robolectric does not start).
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // okdownload checks the free space of the download folder.
        ShadowStatFs.registerStats(FileUtil.getDownLoadPath(app), 1000, 1000, 1000);
        server = new ApiServer(18080, "");
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the download job that startDownLoad scheduled, as JobScheduler would. */
    private void runDownLoadJob() throws Exception {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The list sync schedules it on the main thread after its database writes.
        RecordListTestSupport.waitUntil(() -> scheduler.getPendingJob(1) != null);
        Robolectric.buildService(DownLoadJobService.class).create().get().onHandleWork(new Intent());
    }

    private int statue(String uuid) {
        return DaoUtil.getSong(app, uuid).mLoadStatue;
    }

    @Test
    public void downloadLandsTheFileAndMarksTheRow() throws Exception {
        String uid = QuickLoginToolTest.loginDevice(app);
        server.addRecording(uid, "+15550100", "CAdown1", 3);
        OnLineAudioListManager.getInstance(app).requestAudioList();
        RecordListTestSupport.waitUntil(() -> DaoUtil.getSong(app, "CAdown1") != null);

        runDownLoadJob();
        RecordListTestSupport.waitUntil(() -> statue("CAdown1") != 1);
        assertEquals(0, statue("CAdown1"));

        Song song = DaoUtil.getSong(app, "CAdown1");
        File file = new File(song.mUrl);
        assertTrue(file.getPath().startsWith(FileUtil.getDownLoadPath(app)));
        assertTrue(file.length() > 0);
        assertEquals(file.length(), song.mSize);
    }

    @Test
    public void downloadOfAMissingFileMarksItFailed() throws Exception {
        Song song = new Song();
        song.CallUUID = "CAgone1";
        song.RecordingUrl = server.baseUrl() + "/recordings/CAgone1";
        song.StartTime = "2024-05-01 10:00:00";
        song.mRecorderChannel = 1;
        song.mLoadStatue = 3;
        DaoUtil.save(app, song);

        DownLoadManager.getInstance(app).startDownLoad();
        runDownLoadJob();
        RecordListTestSupport.waitUntil(() -> statue("CAgone1") == 2);
    }
}
