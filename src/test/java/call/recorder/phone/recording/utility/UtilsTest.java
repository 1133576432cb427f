package call.recorder.phone.recording.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilsTest {

    @Test
    public void requestSignaturesUseLowercaseMd5AndCurrentTimestamps() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.translateMd5("abc"));
        assertEquals("", Utils.translateMd5(""));

        long now = System.currentTimeMillis();
        long date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(Utils.getCurrentDate()).getTime();
        assertTrue(Math.abs(date - now) < 5000);
        assertTrue(Math.abs(Long.parseLong(Utils.getTimestampStr()) - now / 1000) < 5);
    }

    @Test
    public void durationsAndCallTimes() {
        assertEquals("00:00", Utils.formatDuration(0));
        assertEquals("00:59", Utils.formatDuration(59999));
        assertEquals("1:02:05", Utils.formatDuration(3725999));
        assertEquals("01:05", Utils.formatLongToTimeStr(65000));
        assertEquals("01:02:05", Utils.formatLongToTimeStr(3725000));
    }
}
