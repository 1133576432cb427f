package call.recorder.phone.recording.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeUtilTest {

    @Test
    public void startTimesBecomeFileNamesThatParseBack() {
        long ms = TimeUtil.formatStringToTime("2020-07-15 14:29:05", "yyyy-MM-dd HH:mm:ss");
        String startTime = TimeUtil.timeStamp2Date(ms, null);
        assertEquals("2020-07-15 14:29:05", startTime);
        assertEquals("2020-07-15 14:29", TimeUtil.timeStamp2Date(ms, "yyyy-MM-dd HH:mm"));

        String date = TimeUtil.formatTime(startTime, "yyyy-MM-dd HH:mm:ss");
        assertEquals("1c20200715142905n_1.mp3", FileUtil.makeFileName(1, date, "", 1, ".mp3"));
        assertEquals(ms, TimeUtil.formatStringToTime(date, TimeUtil.FILE_NAME_PATTERN));

        assertEquals("", TimeUtil.formatTime("not a date", "yyyy-MM-dd HH:mm:ss"));
        assertTrue(TimeUtil.getStringDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
