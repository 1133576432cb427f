package com.mopub.nativeads;

import android.app.Application;

import com.adsdk.ads.utils.NativeAdUtils;
import com.adsdk.common.AdSdkManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoPubNativeAdTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        AdSdkManager.getInstance().initialize(mApp);
        Map<String, Object> values = new HashMap<>();
        values.put("json_native_channel_policy", "{\"entities\":["
                + "{\"id\":\"unit_a\",\"entities\":["
                + "{\"key\":\"com.mopub.nativeads.GoogleNative\",\"gp\":false},"
                + "{\"key\":\"com.mopub.nativeads.FacebookNativeBanner\",\"gp\":true}]},"
                + "{\"id\":\"unit_b\"}]}");
        values.put("json_native_policy", "{\"entities\":[{\"id\":\"unit_a\",\"title_enable\":false}]}");
        FirebaseRemoteConfig.getInstance().setDefaults(values);
        // A full update parses both policies.
        AdSdkManager.getInstance().getConfigManager().updateConfig();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void policiesApplyToNativeRequest() {
        MoPubNativeAd.Builder builder = new MoPubNativeAd.Builder().withActivity(mApp).withAdId("unit_a");
        NativeAdUtils.filterChannelDemand(mApp, builder, "unit_a");
        NativeAdUtils.filterClickable(builder, "unit_a");

        // Installed from the store (gp): the demand disabled for gp is left out.
        assertEquals(Collections.singleton("com.mopub.nativeads.GoogleNative"), builder.excludeList);
        assertFalse(builder.titleClickable);
        assertTrue(builder.descClickable);
    }

    @Test
    public void channelPolicyWithoutEntitiesExcludesNothing() {
        MoPubNativeAd.Builder builder = new MoPubNativeAd.Builder().withActivity(mApp).withAdId("unit_b");
        NativeAdUtils.filterChannelDemand(mApp, builder, "unit_b");

        assertTrue(builder.excludeList.isEmpty());
    }
}
