package call.recorder.phone.recording.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.acr.recorder.RecorderManagerTest;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.recordlist.RecordListTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The popup after a recorded call: opened by the engine with the new recording, rename and delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = RecorderManagerTest.ScannerStandIn.class)
public class PopupWindowActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = AcrCallSupport.setUp();
    }

    @After
    public void tearDown() {
        RecordListTestSupport.resetSingletons();
    }

    private Intent popupAfterCall() throws Exception {
        AcrCallSupport.call(app, "5550123");
        RecordListTestSupport.waitUntil(() -> DaoUtil.getInboxList(app).size() == 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupWindowActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void recordedCallOpensThePopupThatRenamesAndDeletes() throws Exception {
        Intent intent = popupAfterCall();
        Song song = intent.getParcelableExtra("current_click_song");
        assertEquals("5550123", song.mPhoneNumber);
        PopupWindowActivity popup = Robolectric.buildActivity(PopupWindowActivity.class, intent).setup().get();
        assertEquals("5550123", ((TextView) popup.findViewById(R.id.popup_name_tv)).getText().toString());

        popup.findViewById(R.id.popup_rename).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etv_record_name)).setText("Dentist");
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        assertEquals("Dentist", DaoUtil.getInboxList(app).get(0).mDisplayName);

        popup.findViewById(R.id.popup_delete).performClick();
        assertTrue(DaoUtil.getInboxList(app).isEmpty());
        assertEquals("Dentist", DaoUtil.getRecycleBinList(app).get(0).mDisplayName);
        assertTrue(popup.isFinishing());
        // without an acr subscription the record-done screen (interstitial) follows
        assertEquals(DoneWaitingActivity.class.getName(),
                shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
    }
}
