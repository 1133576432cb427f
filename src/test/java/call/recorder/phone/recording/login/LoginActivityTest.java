package call.recorder.phone.recording.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.acr.RemoteConfig;
import call.recorder.phone.recording.recordlist.RecordListTestSupport;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;

import com.adsdk.common.AdSdkManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import server.ApiServer;

/**
 * Sign-in by phone number along the own-server SMS path (remote value json_login_method = 1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginActivityTest {
    private static final String NUMBER = "2025550123";
    private Application app;
    private ApiServer server;
    private LoginActivity activity;
    private String area;

    @Before
    public void setUp() throws Exception {
        app = RecordListTestSupport.setUp();
        server = new ApiServer(18080, "");
        server.start();
        AdSdkManager.getInstance().initialize(app);
        RemoteConfig.getInstance();
        FirebaseRemoteConfig.getInstance().setDefaults(
                Collections.<String, Object>singletonMap("json_login_method", 1));
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        area = text(R.id.input_number_area_text);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Enters the number, taps Next and returns the code the server sent. */
    private String requestCode() throws Exception {
        ((EditText) activity.findViewById(R.id.input_number_num)).setText(NUMBER);
        activity.findViewById(R.id.input_number_next_btn).performClick();
        RecordListTestSupport.waitUntil(() -> server.lastCode(area + NUMBER) != null);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(R.id.input_code_layout));
        return server.lastCode(area + NUMBER);
    }

    private void enterCode(String code) {
        ((EditText) activity.findViewById(R.id.input_code_et)).setText(code);
        activity.findViewById(R.id.input_code_continue).performClick();
    }

    @Test
    public void rightCodeBindsTheNumber() throws Exception {
        enterCode(requestCode());
        RecordListTestSupport.waitUntil(() -> activity.isFinishing());

        assertEquals(area + NUMBER, SharedPreferencesUtil.getString("pref_bind_num", ""));
        assertEquals(area, SharedPreferencesUtil.getString("pref_login_area", ""));
        assertEquals(area + NUMBER, server.boundNumber(Utils.getDeviceAreaCode(app) + Utils.getDeviceId(app)));
    }

    @Test
    public void wrongCodeShowsTheError() throws Exception {
        String code = requestCode();
        enterCode(code.endsWith("1") ? code.substring(0, 5) + "2" : code.substring(0, 5) + "1");
        RecordListTestSupport.waitUntil(() -> shown(R.id.error_layout));

        assertEquals(app.getString(R.string.text_login_twillio_verify_error), text(R.id.error_reason));
        assertEquals("", SharedPreferencesUtil.getString("pref_bind_num", ""));
    }

    @Test
    public void emptyNumberIsRefused() {
        activity.findViewById(R.id.input_number_next_btn).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(shown(R.id.input_number_layout));
        assertNull(server.lastCode(area));
    }
}
