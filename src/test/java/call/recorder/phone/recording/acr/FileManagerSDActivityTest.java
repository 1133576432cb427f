package call.recorder.phone.recording.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.acr.recorder.RecorderManagerTest;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.recordlist.RecordListTestSupport;
import call.recorder.phone.recording.utility.FileUtil;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The storage-folder picker: the chosen folder is where the next call is saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = RecorderManagerTest.ScannerStandIn.class)
public class FileManagerSDActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = AcrCallSupport.setUp();
    }

    @After
    public void tearDown() {
        RecordListTestSupport.resetSingletons();
    }

    @Test
    public void chosenFolderReceivesTheNextRecording() throws Exception {
        File folder = new File(FileUtil.getSaveFilePath(app), "Work");
        folder.mkdirs();
        FileManagerSDActivity picker = Robolectric.buildActivity(FileManagerSDActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.show_file_list);
        list.measure(0, 0);
        list.layout(0, 0, 600, 1200);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0); // "Work"
        assertEquals(folder.getPath(), ((TextView) picker.findViewById(R.id.audio_file_path)).getText().toString());
        picker.findViewById(R.id.confirm_file).performClick();
        assertEquals(folder.getPath(), FileUtil.getSaveFilePath(app));
        assertTrue(picker.isFinishing());

        AcrCallSupport.call(app, "5550123");
        RecordListTestSupport.waitUntil(() -> DaoUtil.getInboxList(app).size() == 1);
        assertEquals(folder.getPath(), new File(DaoUtil.getInboxList(app).get(0).mUrl).getParent());
    }
}
