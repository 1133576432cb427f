package call.recorder.phone.recording.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.recordlist.RecordListTestSupport;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * The service number screen: the server's list replaces the local one and a tapped row is kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceNumActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        RecordListTestSupport.setUp();
        server = new ApiServer(18080, "");
        server.start();
        SharedPreferencesUtil.putString("pref_quick_login_area", "1");
        SharedPreferencesUtil.putString("pref_bind_num", "+12025550123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void serviceNumberList() throws Exception {
        server.addServiceNumber("\uD83C\uDDE8\uD83C\uDDE6", "Canada", "1", "16135550100");
        ServiceNumActivity activity = Robolectric.buildActivity(ServiceNumActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        RecordListTestSupport.waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals(4, Utils.getLocalServiceNum(activity).size());

        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.title)).getText().toString().startsWith("Canada"));
        dialog.findViewById(R.id.ok).performClick();

        assertEquals("+16135550100", SharedPreferencesUtil.getString("pref_local_service_num", ""));
        assertTrue(activity.isFinishing());
    }
}
