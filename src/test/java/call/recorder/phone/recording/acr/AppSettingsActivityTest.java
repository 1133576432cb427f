package call.recorder.phone.recording.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.acr.recorder.RecorderManagerTest;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.recordlist.RecordListTestSupport;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.TestPurchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings of the ACR product change what the engine does with the next call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = RecorderManagerTest.ScannerStandIn.class)
public class AppSettingsActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = AcrCallSupport.setUp();
    }

    @After
    public void tearDown() {
        TestPurchases.set();
        RecordListTestSupport.resetSingletons();
    }

    @Test
    public void chosenFormatNamesTheNextRecording() throws Exception {
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        settings.findViewById(R.id.format_layout).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = dialog.getRecyclerView();
        items.measure(0, 0);
        items.layout(0, 0, 600, 1200);
        items.findViewHolderForAdapterPosition(1).itemView.performClick(); // WAV
        TextView des = settings.findViewById(R.id.format_layout).findViewById(R.id.tv_des);
        assertEquals("WAV", des.getText().toString());

        AcrCallSupport.call(app, "5550123");
        RecordListTestSupport.waitUntil(() -> DaoUtil.getInboxList(app).size() == 1);
        assertTrue(DaoUtil.getInboxList(app).get(0).mUrl.endsWith(".wav"));
    }

    @Test
    public void subscriberTurnsThePopupAfterACallOff() throws Exception {
        TestPurchases.set("acr_1_year");
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        RecordListTestSupport.waitUntil(() -> settings.findViewById(R.id.subs_layout).getVisibility() != android.view.View.VISIBLE);
        SwitchCompat popupSwitch = settings.findViewById(R.id.remove_acr_popup_layout).findViewById(R.id.setting_switch);
        popupSwitch.setChecked(true);

        AcrCallSupport.call(app, "5550123");
        RecordListTestSupport.waitUntil(() -> DaoUtil.getInboxList(app).size() == 1);
        assertFalse(SharedPreferencesUtil.getBoolean("is_show_popup_recording_dialog", true));
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(PopupWindowActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }
}
