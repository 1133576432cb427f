/*
 * Reads the remote config key "bool_record_done_full_ad" and reports, through a SyncTask callback,
 * whether ChannelUtils judges the feature enabled for this app's channel.
 */
package call.recorder.phone.recording.acr;

import android.content.Context;
import android.text.TextUtils;

import com.adsdk.ads.utils.ChannelUtils;
import com.adsdk.common.config.AdSdkConfigErrorCode;
import com.adsdk.common.config.AdSdkConfigManager;
import com.google.gson.JsonParseException;

public class Util {
    public static void getRecordDoneConfig(final Context context, final SyncTask<Boolean> syncTask) {
        RemoteConfig.getInstance().getConfigManager().getString(
                "bool_record_done_full_ad", new AdSdkConfigManager.AdSdkConfigListener<String>() {
                    @Override
                    public void onUpdateSuccess(AdSdkConfigManager.ConfigType type, String key, String value) {
                        // An empty value means no callback at all, so callers must not wait on
                        // doNext.
                        if (TextUtils.isEmpty(value)) {
                            return;
                        }
                        // A JsonParseException while parsing the value is swallowed, and doNext is
                        // not called. Failed updates and cache hits also leave the callback
                        // uncalled.
                        try {
                            syncTask.doNext(ChannelUtils.isEnableByChannel(context, value));
                        } catch (JsonParseException e) {
                            return;
                        }
                    }

                    @Override
                    public void onUpdateFailed(AdSdkConfigManager.ConfigType type, String key, AdSdkConfigErrorCode errorCode) {

                    }

                    @Override
                    public void onCacheSuccess(AdSdkConfigManager.ConfigType type, String key, String value) {

                    }
                });
    }

    /**
     * Single-method callback that receives an asynchronous result.
     */
    public interface SyncTask<T> {
        public void doNext(T result);
    }
}
