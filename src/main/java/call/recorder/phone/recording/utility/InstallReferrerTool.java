package call.recorder.phone.recording.utility;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

/**
 * Asks the Play Install Referrer API, once per install, where the install came from; the answer
 * is stored and logged as an event. Without the Play Store nothing happens.
 */
public class InstallReferrerTool {

    private static final String PREF_INSTALL_REFERRER = "pref_install_referrer";

    private static final InstallReferrerTool sInstance = new InstallReferrerTool();

    public static InstallReferrerTool getInstance() {
        return sInstance;
    }

    public void fetchReferrer(Context context) {
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getString(PREF_INSTALL_REFERRER, ""))) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(appContext).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                try {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        String referrer = client.getInstallReferrer().getInstallReferrer();
                        if (!TextUtils.isEmpty(referrer)) {
                            SharedPreferencesUtil.putString(PREF_INSTALL_REFERRER, referrer);
                            Bundle bundle = new Bundle();
                            bundle.putString("referrer", referrer);
                            EventLogger.logEvent(appContext, "install_referrer", bundle);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                client.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }
}
