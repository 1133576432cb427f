package call.recorder.phone.recording.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.acr.recorder.RecorderManagerTest;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.SpecialContact;
import call.recorder.phone.recording.recordlist.RecordListTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Excluded numbers typed in the settings: the engine drops calls from them; empty, duplicate and
 * special-list numbers are refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = RecorderManagerTest.ScannerStandIn.class)
public class ExcludedCallNumberActivityTest {
    private Application app;
    private ExcludedCallNumberActivity activity;

    @Before
    public void setUp() {
        app = AcrCallSupport.setUp();
        activity = Robolectric.buildActivity(ExcludedCallNumberActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        RecordListTestSupport.resetSingletons();
    }

    /** The add-number dialog, filled with number and saved; returns the dialog. */
    private Dialog add(String number) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.excluded_menu, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.excluded_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_number)).setText(number);
        dialog.findViewById(R.id.save).performClick();
        return dialog;
    }

    private int listed() {
        return ((ListView) activity.findViewById(R.id.excluded_listview)).getAdapter().getCount();
    }

    @Test
    public void excludedNumberIsNotRecorded() throws Exception {
        add("5550111");
        assertEquals(1, DaoUtil.getExcludedCallList(app).size());
        AcrCallSupport.call(app, "5550111");
        assertTrue(DaoUtil.getInboxList(app).isEmpty());

        AcrCallSupport.call(app, "5550222");
        RecordListTestSupport.waitUntil(() -> DaoUtil.getInboxList(app).size() == 1);
        assertEquals("5550222", DaoUtil.getInboxList(app).get(0).mPhoneNumber);
    }

    @Test
    public void emptyDuplicateAndSpecialNumbersAreRefused() {
        Dialog dialog = add("");
        assertEquals(app.getString(R.string.empty_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        add("5550111");
        dialog = add("5550111");
        assertEquals(app.getString(R.string.excludedcall_add_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        SpecialContact special = new SpecialContact();
        special.contactPhone = "5550333";
        DaoUtil.save(app, special);
        add("5550333");
        assertEquals(app.getString(R.string.special_list_exit_special_tip), ShadowToast.getTextOfLatestToast());

        assertEquals(1, DaoUtil.getExcludedCallList(app).size());
        assertEquals(1, listed());
    }
}
