package call.recorder.phone.recording.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;

/**
 * Asks the Play Store's install referrer service, once per install, where the install came from;
 * the answer is stored and logged as an event. Without the Play Store nothing happens.
 */
public class InstallReferrerTool {

    private static final String PREF_INSTALL_REFERRER = "pref_install_referrer";

    // The service of the Play Install Referrer API and its one call, getInstallReferrer(Bundle).
    private static final String SERVICE_PACKAGE = "com.android.vending";
    private static final String SERVICE_ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    private static final String SERVICE_DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";

    private static final InstallReferrerTool sInstance = new InstallReferrerTool();

    public static InstallReferrerTool getInstance() {
        return sInstance;
    }

    public void fetchReferrer(Context context) {
        final Context appContext = context.getApplicationContext();
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setComponent(new ComponentName(SERVICE_PACKAGE,
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService"));
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    // Answered on the main thread after Application.onCreate, when the
                    // preferences are ready.
                    if (TextUtils.isEmpty(SharedPreferencesUtil.getString(PREF_INSTALL_REFERRER, ""))) {
                        String referrer = getInstallReferrer(service, appContext.getPackageName());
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
                appContext.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        try {
            if (!appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                appContext.unbindService(connection);
            }
        } catch (Exception e) {
            // No Play Store on this device.
        }
    }

    private static String getInstallReferrer(IBinder service, String packageName) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            Bundle args = new Bundle();
            args.putString("package_name", packageName);
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            data.writeInt(1);
            args.writeToParcel(data, 0);
            service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            Bundle result = reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
            return result != null ? result.getString("install_referrer") : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
