package call.recorder.phone.recording.external.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.external.service.CallManagerService;
import call.recorder.phone.recording.external.util.QuickLoginToolTest;
import call.recorder.phone.recording.recordlist.RecordListTestSupport;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.firebase.messaging.PushMessagingServiceTest;

import com.common.twilio.TokenRefreshEvent;
import com.common.twilio.TwilioManager;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;

/**
 * Internet calling from the dial pad tab: the country picker, the call screen and the call service
 * over the Twilio stand-in and the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentDialTest {
    private static final String NUMBER = "2025550123";
    private Application app;
    private ApiServer server;
    private BaseActivity host;
    private FragmentDial fragment;
    private int tokenResult;

    @Before
    public void setUp() throws Exception {
        app = RecordListTestSupport.setUp();
        ReflectionHelpers.setStaticField(TwilioManager.class, "sInstance", null);
        TwilioManager.setApplicationContext(app);
        server = new ApiServer(18080, "");
        server.start();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the ringback tone plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        host = controller.setup().get();
        fragment = FragmentDial.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Subscribe
    public void onTokenRefresh(TokenRefreshEvent event) {
        tokenResult = event.getResult();
    }

    private void click(int id) {
        fragment.getView().findViewById(id).performClick();
    }

    private void dial(String digits) {
        for (char c : digits.toCharArray()) {
            click(app.getResources().getIdentifier("number_" + c, "id", app.getPackageName()));
        }
        click(R.id.dial_call);
    }

    /** Starts the call service as the app does for a subscribed user and binds its binder for the call screen. */
    private CallManagerService startService() throws Exception {
        EventBus.getDefault().register(this);
        CallManagerService service = Robolectric.buildService(CallManagerService.class).create().get();
        IBinder binder = service.onBind(new Intent(CallManagerService.ACTION_BIND));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallManagerService.class), binder);
        RecordListTestSupport.waitUntil(() -> tokenResult != 0);
        return service;
    }

    private CallingActivity callingScreen(Intent intent) {
        CallingActivity calling = Robolectric.buildActivity(CallingActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return calling;
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void callFromDialPadConnectsAndHangsUp() throws Exception {
        String uid = QuickLoginToolTest.loginDevice(app);
        server.recordOrder(uid, "GPA.1", "crp_1_week", "token", System.currentTimeMillis());
        // what the purchase query at the start stores for a subscriber
        SharedPreferencesUtil.putString("pref_subs_content", "crp_1_week");
        startService();
        assertEquals(TokenRefreshEvent.TOKEN_REFRESH_OK, tokenResult);

        dial(NUMBER);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CallingActivity.ACTION_MAKE_CALL, intent.getAction());
        String to = intent.getStringExtra(CallingActivity.PARA_NUMBER);
        assertTrue(to, to.startsWith("+") && to.endsWith(NUMBER));

        // the far end answers after ringing; the timer then runs
        CallingActivity calling = callingScreen(intent);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        RecordListTestSupport.waitUntil(() -> text(calling, R.id.call_time).matches("\\d+:\\d+.*"));

        calling.findViewById(R.id.speaker).performClick();
        assertTrue(((AudioManager) app.getSystemService(Application.AUDIO_SERVICE)).isSpeakerphoneOn());
        calling.findViewById(R.id.digital_keyboard).performClick();
        assertEquals(View.VISIBLE, calling.findViewById(R.id.layout_number).getVisibility());
        calling.findViewById(R.id.number_5).performClick();
        assertEquals("5", text(calling, R.id.name));

        calling.findViewById(R.id.hang_up).performClick();
        assertTrue(calling.isFinishing());
        RecordListTestSupport.waitUntil(() -> "You've got a new recording.".equals(ShadowToast.getTextOfLatestToast()));
        RecordListTestSupport.waitUntil(() -> server.recordingIds(uid).size() == 1);
    }

    @Test
    public void incomingInviteRingsAndIsAnsweredAndItsRecordingKept() throws Exception {
        String uid = QuickLoginToolTest.loginDevice(app);
        server.recordOrder(uid, "GPA.2", "crp_1_week", "token", System.currentTimeMillis());
        SharedPreferencesUtil.putString("pref_subs_content", "crp_1_week");
        CallManagerService service = startService();

        // the Twilio voice push, as Firebase delivers it to the app
        PushMessagingServiceTest.deliver(app, "twi_message_type", "twilio.voice.call", "twi_call_sid", "CA01",
                "twi_from", "+12025550199", "twi_to", uid);
        ShadowLooper.idleMainLooper();
        Intent ring = shadowOf(service).getNextStartedActivity();
        assertEquals(CallingActivity.ACTION_ANSWER_CALL, ring.getAction());
        CallingActivity calling = callingScreen(ring);
        assertEquals(View.VISIBLE, calling.findViewById(R.id.hang_up_or_answer_layout).getVisibility());

        calling.findViewById(R.id.answer).performClick();
        RecordListTestSupport.waitUntil(() -> text(calling, R.id.call_time).matches("\\d+:\\d+.*"));
        assertEquals(View.VISIBLE, calling.findViewById(R.id.hang_up_speaker_layout).getVisibility());

        // the caller is nobody's: the recording is kept for the user who answered
        calling.findViewById(R.id.hang_up).performClick();
        RecordListTestSupport.waitUntil(() -> server.recordingIds(uid).contains("CA01"));

        // the next invite, cancelled by its caller, stops ringing
        PushMessagingServiceTest.deliver(app, "twi_message_type", "twilio.voice.call", "twi_call_sid", "CA02",
                "twi_from", "+12025550199", "twi_to", uid);
        ShadowLooper.idleMainLooper();
        CallingActivity second = callingScreen(shadowOf(service).getNextStartedActivity());
        PushMessagingServiceTest.deliver(app, "twi_message_type", "twilio.voice.cancel", "twi_call_sid", "CA02",
                "twi_from", "+12025550199", "twi_to", uid);
        RecordListTestSupport.waitUntil(second::isFinishing);
    }

    @Test
    public void callWithoutTokenEndsWithServiceError() throws Exception {
        // logged in and subscribed on the device, but the server holds no order
        QuickLoginToolTest.loginDevice(app);
        SharedPreferencesUtil.putString("pref_subs_content", "crp_1_week");
        startService();
        assertEquals(TokenRefreshEvent.TOKEN_REFRESH_FAIL, tokenResult);

        dial(NUMBER);
        CallingActivity calling = callingScreen(shadowOf(host).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ArrayList<View> shown = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(shown,
                app.getString(R.string.service_not_available), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(calling.isFinishing());
    }

    @Test
    public void countryPickerReturnsChosenCode() {
        click(R.id.dial_country_layout);
        Intent pick = shadowOf(host).getNextStartedActivity();
        SelectCountryActivity picker = Robolectric.buildActivity(SelectCountryActivity.class, pick).setup().get();
        ((EditText) picker.findViewById(R.id.et_select_country_search)).setText("44");
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("+44", result.getStringExtra("area_code"));
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("United Kingdom", ((TextView) fragment.getView().findViewById(R.id.dial_country_name)).getText().toString());
        assertEquals("+44", ((TextView) fragment.getView().findViewById(R.id.dial_area_code)).getText().toString());
    }

    @Test
    public void emptyNumberIsRefused() {
        SharedPreferencesUtil.putString("pref_subs_content", "crp_1_week");
        click(R.id.dial_call);
        assertEquals(app.getString(R.string.text_dial_empty_number), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
