package call.recorder.phone.recording.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import call.recorder.phone.recording.GuideActivity;
import call.recorder.phone.recording.R;
import call.recorder.phone.recording.billing.SubscriptionActivity;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The how-to-use page (first page of the walkthrough, tab 3 of the main screen) and the step
 * guides it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideStepsTest {

    /** Clicks a view of the how-to-use page and returns the screen it starts. */
    private static Intent fromHowToUse(int viewId) {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.getSupportFragmentManager().getFragments().get(0).getView().findViewById(viewId).performClick();
        return shadowOf(guide).getNextStartedActivity();
    }

    private static <T extends Activity> T follow(Intent intent, Class<T> expected) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The step the guide's navigation host shows now. */
    private static Fragment step(AppCompatActivity host) {
        Fragment nav = host.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return nav.getChildFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    private static void tap(AppCompatActivity host, int viewId) {
        step(host).getView().findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void notificationGuideStepsNoAndSkip() {
        IncomingCategoryGuideActivity category = follow(fromHowToUse(R.id.card_merge_incoming), IncomingCategoryGuideActivity.class);
        category.findViewById(R.id.card_notification).performClick();
        IncomingNotificationGuideActivity guide = follow(shadowOf(category).getNextStartedActivity(), IncomingNotificationGuideActivity.class);

        assertTrue(step(guide) instanceof IncomingNotificationFragment1);
        tap(guide, R.id.lottie_animation_view);
        assertTrue(step(guide) instanceof IncomingNotificationFragment7);
        tap(guide, R.id.lottie_animation_view);
        assertTrue(step(guide) instanceof IncomingNotificationFragment8);
        tap(guide, R.id.btn_no);
        assertTrue(step(guide) instanceof IncomingNotificationFragment1);
        tap(guide, R.id.tv_skip);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void floatButtonGuideStepsNoAndSkip() {
        IncomingCategoryGuideActivity category = follow(fromHowToUse(R.id.card_merge_incoming), IncomingCategoryGuideActivity.class);
        category.findViewById(R.id.card_float_btn).performClick();
        IncomingFloatBtnGuideActivity guide = follow(shadowOf(category).getNextStartedActivity(), IncomingFloatBtnGuideActivity.class);

        for (int i = 1; i < 5; i++) {
            assertEquals("IncomingFloatBtnFragment" + i, step(guide).getClass().getSimpleName());
            tap(guide, R.id.lottie_animation_view);
        }
        assertTrue(step(guide) instanceof IncomingFloatBtnFragment5);
        tap(guide, R.id.btn_no);
        assertTrue(step(guide) instanceof IncomingFloatBtnFragment1);

        // Back asks first; OK leaves
        guide.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void outgoingGuideNeedsSubscription() {
        assertEquals(SubscriptionActivity.class.getName(),
                fromHowToUse(R.id.card_merge_outgoing).getComponent().getClassName());

        SharedPreferencesUtil.putString("pref_subs_content", "crp_1_month");
        OutgoingGuideActivity outgoing = follow(fromHowToUse(R.id.card_merge_outgoing), OutgoingGuideActivity.class);
        outgoing.findViewById(R.id.tv_show_steps).performClick();
        follow(shadowOf(outgoing).getNextStartedActivity(), MakeCallGuideActivity.class);
    }

    @Test
    public void howToUseLinks() {
        assertEquals(call.recorder.phone.recording.mine.SupportDeviceActivity.class.getName(),
                fromHowToUse(R.id.tv_devices).getComponent().getClassName());
        assertEquals(call.recorder.phone.recording.mine.FAQActivity.class.getName(),
                fromHowToUse(R.id.tv_faq).getComponent().getClassName());
        assertEquals(call.recorder.phone.recording.mine.HelpSettingRecordingActivity.class.getName(),
                fromHowToUse(R.id.tv_feedback).getComponent().getClassName());
    }
}
