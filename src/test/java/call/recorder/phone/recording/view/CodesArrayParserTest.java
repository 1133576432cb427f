package call.recorder.phone.recording.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CodesArrayParserTest {

    @Test
    public void flagCodesBecomeEmojiText() {
        String us = new String(Character.toChars(0x1F1FA)) + new String(Character.toChars(0x1F1F8));
        assertEquals(us, CodesArrayParser.parseLabel("1F1FA,1F1F8"));
        assertEquals(us, CodesArrayParser.parseOutputText("1F1FA,1F1F8"));
        assertEquals("A", CodesArrayParser.parseLabel("41|42,43"));
        assertEquals("BC", CodesArrayParser.parseOutputText("41|42,43"));
        assertNull(CodesArrayParser.parseOutputText("41"));
    }

    @Test(expected = NumberFormatException.class)
    public void rawTextIsRejected() {
        CodesArrayParser.parseLabel("us");
    }
}
