/*
 * Ad placements, one enum constant each, in the form the ad SDK's AdItemConfig expects. Each
 * constant holds an ad unit id, an ad type, a cache limit, an optional native view binder and an
 * optional extras map. The getters return these values, and getExtras creates the map when none
 * was given. The static setExtras adds a non-empty key with a non-null value to a config's map.
 */
package call.recorder.phone.recording.acr;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.utility.Setting;

import com.adsdk.ads.AdConfig;
import com.adsdk.ads.entity.AdViewBinder;

import java.util.HashMap;
import java.util.Map;

public enum AcrAdConfig implements AdConfig.AdItemConfig {

    /**
     * The four record-done interstitials all take the same Setting.s_record_done_full_extra field.
     * When it is non-null they share one map object, so an extra added through any of them appears
     * in all four.
     */
    ENUM_RECORD_DONE_FULL_0(
            "YOUR_RECORD_DONE_FULL_0_AD_UNIT_ID",
            AdConfig.AdType.INTERSTITIAL,
            0,
            null,
            Setting.s_record_done_full_extra),

    ENUM_RECORD_DONE_FULL_1(
            "YOUR_RECORD_DONE_FULL_1_AD_UNIT_ID",
            AdConfig.AdType.INTERSTITIAL,
            0,
            null,
            Setting.s_record_done_full_extra),

    ENUM_RECORD_DONE_FULL_2(
            "YOUR_RECORD_DONE_FULL_2_AD_UNIT_ID",
            AdConfig.AdType.INTERSTITIAL,
            0,
            null,
            Setting.s_record_done_full_extra),

    ENUM_RECORD_DONE_FULL_3(
            "YOUR_RECORD_DONE_FULL_3_AD_UNIT_ID",
            AdConfig.AdType.INTERSTITIAL,
            0,
            null,
            Setting.s_record_done_full_extra),

    ENUM_RESULT_SCAN_RESULT(
            "YOUR_RESULT_SCAN_RESULT_AD_UNIT_ID",
            AdConfig.AdType.INTERSTITIAL,
            0,
            null,
            null),

    ENUM_EXIT_FULL(
            "YOUR_EXIT_FULL_AD_UNIT_ID",
            AdConfig.AdType.INTERSTITIAL,
            0,
            null,
            null),

    /**
     * This is the only constant with a binder. It maps the native layout's image, icon, title,
     * description, call-to-action and ad-choice views for rendering.
     */
    ENUM_RECORD_DONE_NATIVE(
            "YOUR_RECORD_DONE_NATIVE_AD_UNIT_ID",
            AdConfig.AdType.NATIVE,
            0,
            new AdViewBinder(R.layout.pop_native_ad_view_base,
                    R.id.ad_image,
                    R.id.ad_icon,
                    R.id.ad_title,
                    R.id.ad_desc,
                    R.id.call_to_action,
                    R.id.ad_choice),
            null);

    private final String adId;
    private final AdConfig.AdType type;
    private AdViewBinder adViewBinder;
    /**
     * The map is not final because getExtras replaces a null with a new map on first use.
     */
    private Map<String, Object> extras;

    /**
     * Every constant passes 0.
     */
    private final int cacheLimit;

    AcrAdConfig(@NonNull String adId, @NonNull AdConfig.AdType type, @NonNull int cacheLimit, AdViewBinder adViewBinder, Map<String, Object> extras) {
        this.adId = adId;
        this.type = type;
        this.adViewBinder = adViewBinder;
        this.cacheLimit = cacheLimit;
        this.extras = extras;
    }

    public static final String USERDATA = "userdata";
    public static final String KEYWORDS = "keywords";

    @Override
    public final String getAdId() {
        return adId;
    }

    @Override
    public final AdConfig.AdType getType() {
        return type;
    }

    @Override
    public final AdViewBinder getAdViewBinder() {
        return adViewBinder;
    }

    @Override
    public final int getCacheLimit() {
        return cacheLimit;
    }

    @Override
    public final Map<String, Object> getExtras() {
        if (extras == null) {
            extras = new HashMap<>();
        }
        return extras;
    }

    /**
     * An empty key or a null value is ignored.
     */
    public static void setExtras(AdConfig.AdItemConfig config, String key, Object extra) {

        Map<String, Object> extras = config.getExtras();
        if(!TextUtils.isEmpty(key) && extra != null) {
            extras = extras == null? new HashMap<String, Object>(6):extras;
            extras.put(key, extra);
        }
    }

}
