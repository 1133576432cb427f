package call.recorder.phone.recording.utility.firebase.config;

import android.support.annotation.NonNull;

import call.recorder.phone.recording.entity.FetchRemoteConfigSuccessEvent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's Firebase Remote Config: fetches at most once an hour and posts
 * FetchRemoteConfigSuccessEvent when fresh values are active.
 */
public class LocalRemoteConfig {

    private static final long CACHE_EXPIRATION_SECONDS = 3600;

    private static LocalRemoteConfig sInstance;

    public static synchronized LocalRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new LocalRemoteConfig();
        }
        return sInstance;
    }

    public FirebaseRemoteConfig getRemoteConfigRef() {
        return FirebaseRemoteConfig.getInstance();
    }

    public void fetchConfig() {
        getRemoteConfigRef().fetch(CACHE_EXPIRATION_SECONDS)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            getRemoteConfigRef().activateFetched();
                            EventBus.getDefault().post(new FetchRemoteConfigSuccessEvent());
                        }
                    }
                });
    }
}
