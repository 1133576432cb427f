package call.recorder.phone.recording.external.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import call.recorder.phone.recording.recordlist.RecordListTestSupport;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;
import call.recorder.phone.recording.utility.eventbus.LoginSuccessEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.ApiServer;

/**
 * Device login (MainActivity's start) against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuickLoginToolTest {
    private Application app;
    private ApiServer server;
    private boolean loggedIn;

    @Before
    public void setUp() throws Exception {
        app = RecordListTestSupport.setUp();
        server = new ApiServer(18080, "");
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Subscribe
    public void onLoginSuccess(LoginSuccessEvent event) {
        loggedIn = true;
    }

    /** Logs this device in and returns its uid (area + device id). */
    public static String loginDevice(Application app) throws Exception {
        QuickLoginTool.quickLogin(app);
        RecordListTestSupport.waitUntil(
                () -> !SharedPreferencesUtil.getString("PREF_QUICK_LOGIN_DEVICEID", "").isEmpty());
        return Utils.getDeviceAreaCode(app) + Utils.getDeviceId(app);
    }

    @Test
    public void deviceLoginStoresTheUser() throws Exception {
        EventBus.getDefault().register(this);
        String uid = loginDevice(app);

        // The server now knows the device, with no number bound yet.
        assertEquals("", server.boundNumber(uid));
        assertEquals("", SharedPreferencesUtil.getString("pref_bind_num", ""));
        assertTrue(loggedIn);
    }
}
