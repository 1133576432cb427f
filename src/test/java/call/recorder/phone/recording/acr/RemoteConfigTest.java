package call.recorder.phone.recording.acr;

import android.app.Application;

import com.adsdk.common.AdSdkManager;
import com.adsdk.common.config.AdSdkConfigErrorCode;
import com.adsdk.common.config.AdSdkConfigManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteConfigTest {

    @Test
    public void valueReachesReaderWhenFetchEnds() {
        AdSdkManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        shadowOf(getMainLooper()).idle();
        FirebaseRemoteConfig.getInstance().setDefaults(
                Collections.<String, Object>singletonMap(RemoteConfig.JSON_LOGIN_METHOD, "1"));

        RemoteConfig.getInstance().fetchConfig();
        final Long[] read = new Long[1];
        // Read as LoginActivity reads it.
        RemoteConfig.getInstance().getConfigManager().getLong(RemoteConfig.JSON_LOGIN_METHOD,
                new AdSdkConfigManager.AdSdkConfigListener<Long>() {
                    @Override
                    public void onCacheSuccess(AdSdkConfigManager.ConfigType type, String key, Long value) {
                    }

                    @Override
                    public void onUpdateSuccess(AdSdkConfigManager.ConfigType type, String key, Long value) {
                        read[0] = value;
                    }

                    @Override
                    public void onUpdateFailed(AdSdkConfigManager.ConfigType type, String key, AdSdkConfigErrorCode errorCode) {
                    }
                });
        assertNull(read[0]);

        shadowOf(getMainLooper()).idle();
        assertEquals(Long.valueOf(1), read[0]);
    }
}
