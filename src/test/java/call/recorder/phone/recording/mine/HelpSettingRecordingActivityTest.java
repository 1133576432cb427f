package call.recorder.phone.recording.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import call.recorder.phone.recording.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpSettingRecordingActivityTest {

    @Test
    public void feedbackGoesToAnEmailApp() {
        HelpSettingRecordingActivity help = Robolectric.buildActivity(HelpSettingRecordingActivity.class).setup().get();
        shadowOf((TelephonyManager) help.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("de");
        ((EditText) help.findViewById(R.id.et_issue)).setText("No recording after the call");
        help.findViewById(R.id.tv_submit).performClick();

        Intent chooser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(help.getResources().getStringArray(R.array.config_Email),
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        assertEquals(Build.MODEL + "   " + Build.VERSION.RELEASE + "[Germany]",
                subject.substring(subject.indexOf(' ') + 1));
        assertEquals("No recording after the call\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
