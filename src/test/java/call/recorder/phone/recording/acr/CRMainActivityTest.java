package call.recorder.phone.recording.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.player.PlayerController;
import call.recorder.phone.recording.recordlist.RecordListTestSupport;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.view.stickylistheaders.StickyListHeadersListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The ACR main screen: its list of recordings with their actions, search, and the recycle bin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CRMainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RecordListTestSupport.setUp();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        SharedPreferencesUtil.putString("pref_acr_subs_content", "acr_1_year");
        // the first delete only explains the recycle bin
        SharedPreferencesUtil.putBoolean("is_show_delete_dialog", false);
        SharedPreferencesUtil.putBoolean("is_show_favorites_tips", false);
        // FileProvider caches its roots statically; each test has its own storage dir
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @After
    public void tearDown() {
        RecordListTestSupport.resetSingletons();
    }

    static Song saveSong(Application app, long id, String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "CallRecorder");
        dir.mkdirs();
        File file = new File(dir, name + ".amr");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[100]);
        }
        Song song = new Song();
        song.mId = id;
        song.mUrl = file.getPath();
        song.mDisplayName = name;
        song.mPhoneNumber = "555" + id;
        song.mDateAdded = System.currentTimeMillis() / 1000 - id;
        song.RecordingDuration = 3000;
        DaoUtil.save(app, song);
        return song;
    }

    private CRMainActivity start() throws Exception {
        final CRMainActivity activity = Robolectric.buildActivity(CRMainActivity.class).setup().get();
        RecordListTestSupport.waitUntil(() -> rows(activity) == 2);
        return activity;
    }

    private static StickyListHeadersListView list(CRMainActivity activity) {
        return activity.findViewById(R.id.list_view);
    }

    private static int rows(CRMainActivity activity) {
        // the first list header holds the native ad
        return list(activity).getAdapter().getCount();
    }

    private static View row(CRMainActivity activity, String name) {
        StickyListHeadersListView list = list(activity);
        for (int i = 0; i < list.getListChildCount(); i++) {
            View child = list.getListChildAt(i);
            View title = child.findViewById(R.id.title);
            if (title != null && name.equals(((android.widget.TextView) title).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void listPlaysFavouritesSharesAndDeletesToTheRecycleBin() throws Exception {
        saveSong(app, 1, "Alice");
        Song bob = saveSong(app, 2, "Bob");
        final CRMainActivity activity = start();

        View bobRow = row(activity, "Bob");
        bobRow.findViewById(R.id.item_view).performClick();
        assertEquals(bob.mUrl, PlayerController.getInstance(app).getCurrSong().mUrl);

        row(activity, "Bob").findViewById(R.id.favorite).performClick();
        assertEquals("Bob", DaoUtil.getFavoriteList(app).get(0).mDisplayName);

        row(activity, "Bob").findViewById(R.id.tv_share_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        row(activity, "Bob").findViewById(R.id.tv_delete_btn).performClick();
        RecordListTestSupport.waitUntil(() -> rows(activity) == 1);
        List<Song> bin = DaoUtil.getRecycleBinList(app);
        assertEquals("Bob", bin.get(0).mDisplayName);

        // the recycle bin, reached from the settings: restore Bob, then delete Alice for good
        RecycleBinActivity recycle = Robolectric.buildActivity(RecycleBinActivity.class).setup().get();
        StickyListHeadersListView binList = recycle.findViewById(R.id.recyclebin_listview);
        binList.getListChildAt(0).findViewById(R.id.iv_recovery).performClick();
        RecordListTestSupport.waitUntil(() -> rows(activity) == 2);

        DaoUtil.update(app, "Song", values("is_recycle", 1), "song_id=?", new String[]{"1"});
        recycle = Robolectric.buildActivity(RecycleBinActivity.class).setup().get();
        binList = recycle.findViewById(R.id.recyclebin_listview);
        binList.getListChildAt(0).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(DaoUtil.getRecycleBinList(app).isEmpty());
        assertEquals(1, DaoUtil.getInboxList(app).size());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "CallRecorder/Alice.amr").exists());
    }

    @Test
    public void aRecordingWithoutANumberOffersNoCall() throws Exception {
        saveSong(app, 1, "Alice");
        RecordListTestSupport.saveRecording("Memo", 0, System.currentTimeMillis() / 1000 - 2, 100);
        final CRMainActivity activity = start();
        assertEquals(View.VISIBLE, row(activity, "Alice").findViewById(R.id.make_call_img).getVisibility());
        assertEquals(View.GONE, row(activity, "Memo").findViewById(R.id.make_call_img).getVisibility());
    }

    @Test
    public void toolbarSearchFiltersTheListAndOpensSettings() throws Exception {
        saveSong(app, 1, "Alice");
        saveSong(app, 2, "Bob");
        final CRMainActivity activity = start();
        Menu menu = shadowOf(activity).getOptionsMenu();
        SearchView search = (SearchView) menu.findItem(R.id.cr_action_search).getActionView();

        search.setQuery("ali", false);
        RecordListTestSupport.waitUntil(() -> rows(activity) == 1);
        row(activity, "Alice");
        search.setQuery("", false);
        RecordListTestSupport.waitUntil(() -> rows(activity) == 2);

        shadowOf(activity).clickMenuItem(R.id.cr_action_settings);
        assertEquals(AppSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static android.content.ContentValues values(String key, int value) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(key, value);
        return values;
    }
}
