package call.recorder.phone.recording.recordlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.broadcast.HeadSetReceiver;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.player.PlayerController;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;
import call.recorder.phone.recording.utility.eventbus.DownLoadTaskEndEvent;
import call.recorder.phone.recording.view.stickylistheaders.StickyListHeadersListView;

import java.io.File;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The recordings list (MainActivity's tab 1) in a host that forwards its bus events the way
 * MainActivity does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MergeListFragmentTest {
    private final long now = System.currentTimeMillis() / 1000;
    private Application app;
    private ActivityController<RecordListHostActivity> controller;

    @Before
    public void setUp() {
        app = RecordListTestSupport.setUp();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        RecordListTestSupport.resetSingletons();
    }

    private RecordListHostActivity start() {
        controller = Robolectric.buildActivity(RecordListHostActivity.class).setup();
        return controller.get();
    }

    private AudioFragment page(MergeListFragment.CurrentPage which) {
        for (Fragment f : controller.get().fragment.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getSerializable(AudioFragment.KEY_CURRENT_PAGE) == which) {
                return (AudioFragment) f;
            }
        }
        throw new AssertionError(which);
    }

    private AudioFragment allPage() {
        return page(MergeListFragment.CurrentPage.INBOX_PAGE);
    }

    private StickyListHeadersListView list(AudioFragment page) {
        return page.getView().findViewById(R.id.list_view);
    }

    private int rows(AudioFragment page) {
        return list(page).getAdapter().getCount();
    }

    private void showRows(final AudioFragment page, final int count) throws Exception {
        RecordListTestSupport.waitUntil(() -> rows(page) == count
                && list(page).getWrappedList().getChildCount() == count + 1);
    }

    /** The row of song i; list child 0 is the list's header view (the ad container). */
    private View row(AudioFragment page, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        return list(page).getListChildAt(1 + i);
    }

    private String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    private void tapRow(AudioFragment page, int i) {
        ListView wrapped = list(page).getWrappedList();
        wrapped.performItemClick(wrapped.getChildAt(1 + i), 1 + i, 1 + i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsRecordingsUnderDateHeadersPerPageAndDropsRowsWhoseFileIsGone() throws Exception {
        RecordListTestSupport.saveRecording("Bob", 0, now - 3 * 24 * 3600, 300);
        RecordListTestSupport.saveRecording("Alice", 1, now, 200);
        Song gone = RecordListTestSupport.saveRecording("Gone", 1, now, 100);
        new File(gone.mUrl).delete();
        start();

        AudioFragment all = allPage();
        showRows(all, 2);
        assertEquals("Alice", title(row(all, 0)));
        assertEquals("Bob", title(row(all, 1)));
        AudioListAdapter adapter = (AudioListAdapter) list(all).getAdapter();
        View header = adapter.getHeaderView(0, null, list(all));
        assertEquals("Today", ((TextView) header.findViewById(R.id.date)).getText().toString());
        assertTrue(adapter.getHeaderId(0) != adapter.getHeaderId(1));
        assertFalse(DaoUtil.hasSaved(app, gone));

        ((android.support.v4.view.ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        AudioFragment incoming = page(MergeListFragment.CurrentPage.INCALL_PAGE);
        showRows(incoming, 1);
        assertEquals("Alice", title(row(incoming, 0)));
    }

    @Test
    public void showsPermissionEmptyAndLoginHintsAndIgnoresTapsOnTheHeader() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPreferencesUtil.putBoolean("pref_is_incoming_tips_login_shown", true);
        RecordListHostActivity host = start();
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_permission).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.incoming_record_tips_layout).getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.pause().resume();
        assertEquals(View.GONE, host.findViewById(R.id.ll_permission).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_empty).getVisibility());

        AudioFragment all = allPage();
        allPage().loadingData();
        showRows(all, 0);
        tapRow(all, -1);
        assertNull(PlayerController.getInstance(app).getCurrSong());
    }

    @Test
    public void tappingARowPlaysItAndTheHeadsetAndPlayButtonPauseIt() throws Exception {
        Song song = RecordListTestSupport.saveRecording("Alice", 1, now, 200);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.mUrl), new ShadowMediaPlayer.MediaInfo(5000, 0));
        start();
        AudioFragment all = allPage();
        showRows(all, 1);

        tapRow(all, 0);
        PlayerController player = PlayerController.getInstance(app);
        assertTrue(player.isPlaying());
        assertEquals(song.mUrl, player.getCurrSong().mUrl);
        // the elapsed time is shown once a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        TextView elapsed = row(all, 0).findViewById(R.id.tv_start_time);
        assertEquals(Utils.formatDuration(2000), elapsed.getText().toString());

        // unplugging the headset pauses; the play button resumes and pauses again
        new HeadSetReceiver().onReceive(app, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertFalse(player.isPlaying());
        row(all, 0).findViewById(R.id.playing_img).performClick();
        assertTrue(player.isPlaying());
        row(all, 0).findViewById(R.id.playing_img).performClick();
        assertFalse(player.isPlaying());
        assertTrue(player.isPause());
    }

    @Test
    public void renamesARecording() throws Exception {
        RecordListTestSupport.saveRecording("Alice", 1, now, 200);
        start();
        AudioFragment all = allPage();
        showRows(all, 1);

        row(all, 0).findViewById(R.id.edit_name_img).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_number)).setText("Boss");
        dialog.findViewById(R.id.save).performClick();

        assertEquals("Boss", DaoUtil.getInboxList(app).get(0).mDisplayName);
        RecordListTestSupport.waitUntil(() -> "Boss".equals(title(row(all, 0))));
    }

    @Test
    public void favouriteListsTheRecordingOnTheFavoritesPage() throws Exception {
        RecordListTestSupport.saveRecording("Alice", 1, now, 200);
        RecordListTestSupport.saveRecording("Bob", 0, now - 60, 200);
        start();
        AudioFragment all = allPage();
        showRows(all, 2);

        row(all, 1).findViewById(R.id.favorite).performClick();
        assertEquals("Bob", DaoUtil.getFavoriteList(app).get(0).mDisplayName);
        ((android.support.v4.view.ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(3);
        AudioFragment favorites = page(MergeListFragment.CurrentPage.FAVORITE_PAGE);
        showRows(favorites, 1);
        assertEquals("Bob", title(row(favorites, 0)));
    }

    @Test
    public void sharesTheFileThroughTheFileProvider() throws Exception {
        Song song = RecordListTestSupport.saveRecording("Alice", 1, now, 200);
        RecordListHostActivity host = start();
        AudioFragment all = allPage();
        showRows(all, 1);

        row(all, 0).findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("call.recorder.phone.recording.fileProvider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(new File(song.mUrl).getName()));
    }

    @Test
    public void deleteMovesTheRecordingToTheRecycleBin() throws Exception {
        Song song = RecordListTestSupport.saveRecording("Alice", 1, now, 200);
        start();
        AudioFragment all = allPage();
        showRows(all, 1);

        row(all, 0).findViewById(R.id.tv_delete).performClick();
        assertEquals(song.mUrl, DaoUtil.getRecycleBinList(app).get(0).mUrl);
        assertTrue(new File(song.mUrl).exists());
        showRows(all, 0);
    }

    @Test
    public void actionModeDeletesTheCheckedRowsButNotTheHeader() throws Exception {
        RecordListTestSupport.saveRecording("Alice", 1, now, 200);
        RecordListTestSupport.saveRecording("Bob", 0, now - 60, 200);
        RecordListTestSupport.saveRecording("Carol", 0, now - 120, 200);
        start();
        AudioFragment all = allPage();
        showRows(all, 3);

        StickyListHeadersListView list = list(all);
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        list.setItemChecked(3, true);
        all.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));

        assertEquals(2, DaoUtil.getRecycleBinList(app).size());
        assertEquals("Bob", DaoUtil.getInboxList(app).get(0).mDisplayName);
    }

    @Test
    public void searchFiltersByNameNumberAndNote() throws Exception {
        RecordListTestSupport.saveRecording("Alice", 1, now, 200);
        RecordListTestSupport.saveRecording("Bob", 0, now - 60, 200);
        RecordListHostActivity host = start();
        AudioFragment all = allPage();
        showRows(all, 2);

        SearchView search = (SearchView) shadowOf(host).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("lic", false);
        showRows(all, 1);
        assertEquals("Alice", title(row(all, 0)));
        search.setQuery("", false);
        showRows(all, 2);
    }

    @Test
    public void aFinishedDownloadRebindsItsOwnRow() throws Exception {
        Song first = RecordListTestSupport.saveRecording("Alice", 1, now, 200);
        Song second = RecordListTestSupport.saveRecording("Bob", 0, now - 60, 200);
        for (Song s : new Song[]{first, second}) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("rec_uuid", "uuid-" + s.mDisplayName);
            DaoUtil.update(app, "Song", values, "file_url=?", new String[]{s.mUrl});
        }
        start();
        AudioFragment all = allPage();
        showRows(all, 2);

        DownLoadTaskEndEvent event = new DownLoadTaskEndEvent();
        event.song = DaoUtil.getInboxList(app).get(1);
        event.song.mDisplayName = "Bob downloaded";
        EventBus.getDefault().post(event);
        assertEquals("Alice", title(row(all, 0)));
        assertEquals("Bob downloaded", title(row(all, 1)));
    }
}
