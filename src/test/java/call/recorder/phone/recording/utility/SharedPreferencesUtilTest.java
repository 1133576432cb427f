package call.recorder.phone.recording.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {

    @Test
    public void valuesRoundTripAndMissingKeysGiveTheDefault() {
        assertEquals("fallback", SharedPreferencesUtil.getString("test_string", "fallback"));
        assertTrue(SharedPreferencesUtil.getBoolean("test_bool", true));
        assertEquals(-1, SharedPreferencesUtil.getInt("test_int", -1));
        assertEquals(7L, SharedPreferencesUtil.getLong("test_long", 7L));

        SharedPreferencesUtil.putString("test_string", "+12025550100");
        SharedPreferencesUtil.putBoolean("test_bool", false);
        SharedPreferencesUtil.putInt("test_int", 3);
        SharedPreferencesUtil.putLong("test_long", 1594823340000L);
        assertEquals("+12025550100", SharedPreferencesUtil.getString("test_string", ""));
        assertFalse(SharedPreferencesUtil.getBoolean("test_bool", true));
        assertEquals(3, SharedPreferencesUtil.getInt("test_int", -1));
        assertEquals(1594823340000L, SharedPreferencesUtil.getLong("test_long", 0));

        SharedPreferencesUtil.removeKey("test_int");
        assertEquals(-1, SharedPreferencesUtil.getInt("test_int", -1));
    }
}
