/*
 * Exposes one shared handle to the ad SDK's remote configuration manager, with string constants
 * naming the config keys that callers look up through it. The first getInstance call builds the
 * instance, which takes the manager from AdSdkManager and immediately asks it to update the
 * config; later calls return the same instance.
 */
package call.recorder.phone.recording.acr;

import com.adsdk.common.AdSdkManager;
import com.adsdk.common.config.AdSdkConfigManager;

public class RemoteConfig {

    public static final String BOOL_RECORD_DONE_FULL_AD = "bool_record_done_full_ad";
    public static final String JSON_SHOW_EXIT_FULL_AD = "json_show_exit_full_ad";
    public static final String LONG_DONE_WAIT = "long_done_wait";
    public static final String LONG_APS_DELAY = "long_aps_delay";
    public static final String JSON_LOGIN_METHOD = "json_login_method";
    public static final String JSON_APP_LIST = "json_app_list";
    public static final String LOGIN_FIREBASE_DAILY_TIMES = "login_firebase_daily_times";
    public static final String LOGIN_TWILLIO_DAILY_TIMES = "login_twillio_daily_times";

    public static final String STRING_APP_VERSION_CODE_IN_STORE = "json_app_version_in_store";

    private static final String TAG = "RemoteConfig";
    private static RemoteConfig sInstance;
    private final AdSdkConfigManager mConfigManager;

    /**
     * Lazily creates the instance on the first call; the check and assignment are not
     * synchronized.
     */
    public static RemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new RemoteConfig();
        }
        return sInstance;
    }

    private RemoteConfig() {
        mConfigManager = AdSdkManager.getInstance().getConfigManager();
        fetchConfig();
    }

    /**
     * Can be called again to request another config update.
     */
    public void fetchConfig() {
        mConfigManager.updateConfig();
    }

    public AdSdkConfigManager getConfigManager() {
        return mConfigManager;
    }
}
