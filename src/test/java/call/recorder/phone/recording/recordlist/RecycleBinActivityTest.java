package call.recorder.phone.recording.recordlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Looper;
import android.view.View;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.utility.eventbus.RefreshPageDataEvent;
import call.recorder.phone.recording.view.stickylistheaders.StickyListHeadersListView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecycleBinActivityTest {
    private final long now = System.currentTimeMillis() / 1000;
    private Application app;
    private int refreshes;

    @Before
    public void setUp() {
        app = RecordListTestSupport.setUp();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        RecordListTestSupport.resetSingletons();
    }

    @Subscribe
    public void onRefresh(RefreshPageDataEvent event) {
        refreshes++;
    }

    private Song recycled(String name) throws Exception {
        Song song = RecordListTestSupport.saveRecording(name, 1, now, 200);
        ContentValues values = new ContentValues();
        values.put("is_recycle", 1);
        DaoUtil.update(app, "Song", values, "file_url=?", new String[]{song.mUrl});
        return song;
    }

    private View row(RecycleBinActivity activity, int i) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        StickyListHeadersListView list = activity.findViewById(R.id.recyclebin_listview);
        return list.getListChildAt(i);
    }

    @Test
    public void restoreBringsTheRecordingBackToTheList() throws Exception {
        Song song = recycled("Alice");
        RecycleBinActivity activity = Robolectric.buildActivity(RecycleBinActivity.class).setup().get();

        row(activity, 0).findViewById(R.id.iv_recovery).performClick();
        assertEquals(song.mUrl, DaoUtil.getInboxList(app).get(0).mUrl);
        assertTrue(DaoUtil.getRecycleBinList(app).isEmpty());
        assertEquals(1, refreshes);
    }

    @Test
    public void deleteForGoodRemovesTheFileAndTheRow() throws Exception {
        Song song = recycled("Alice");
        recycled("Bob");
        RecycleBinActivity activity = Robolectric.buildActivity(RecycleBinActivity.class).setup().get();

        row(activity, 0).findViewById(R.id.iv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok).performClick();

        assertFalse(new File(song.mUrl).exists());
        assertFalse(DaoUtil.hasSaved(app, song));
        assertEquals("Bob", DaoUtil.getRecycleBinList(app).get(0).mDisplayName);
        StickyListHeadersListView list = activity.findViewById(R.id.recyclebin_listview);
        assertEquals(1, list.getAdapter().getCount());
    }
}
