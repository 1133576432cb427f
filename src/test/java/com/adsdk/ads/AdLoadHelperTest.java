package com.adsdk.ads;

import android.app.Application;

import com.adsdk.common.AdSdkManager;
import com.mopub.mobileads.MoPubErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import call.recorder.phone.recording.acr.AcrAdConfig;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdLoadHelperTest {

    @Test
    public void scanResultAdAnsweredWithNoFill() {
        AdSdkManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        final AcrAdConfig config = AcrAdConfig.ENUM_RESULT_SCAN_RESULT;
        final int[] failure = {-1};
        AdLoadHelper.EntityAdListener screen = new AdLoadHelper.EntityAdListener() {
            @Override
            public AdListener getAdListener(AdConfig.AdItemConfig c) {
                return new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        failure[0] = errorCode;
                    }
                };
            }
        };

        // As at a hang-up, then as DoneWaitingActivity asks for it.
        AdLoadHelper.loadCacheAd(config);
        assertNull(AdLoadHelper.getAd(config, screen));
        shadowOf(getMainLooper()).idle();

        assertEquals(MoPubErrorCode.NO_FILL.ordinal(), failure[0]);
        InterstitialAdManager manager = AdManager.getInstance().interstitialManagers.get(config.getAdId());
        assertTrue(manager.cache.isEmpty());
        assertTrue(manager.retryPending);

        AdLoadHelper.destroyAd(config);
        assertNull(AdManager.getInstance().interstitialManagers.get(config.getAdId()));
    }
}
