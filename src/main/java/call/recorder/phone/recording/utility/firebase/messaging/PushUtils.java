package call.recorder.phone.recording.utility.firebase.messaging;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import call.recorder.phone.recording.billing.SubscriptionActivity;
import call.recorder.phone.recording.entity.PushData;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.eventbus.FirebasePushEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Push messages that reach the app through a launch intent (a tapped push notification), and
 * the page a push opens.
 */
public class PushUtils {

    public static final String TYPE_URL = "url";
    public static final String TYPE_SUBS = "subs";

    /**
     * Posts FirebasePushEvent if the intent carries a push; the push extras are then removed so
     * the next resume doesn't handle it again.
     */
    public static void checkFirebasePushInfo(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        PushData pushData = PushMsgManager.toPushData(extras);
        if (pushData == null) {
            return;
        }
        for (String key : PushMsgManager.PUSH_KEYS) {
            intent.removeExtra(key);
        }
        EventBus.getDefault().post(new FirebasePushEvent(pushData));
    }

    /**
     * Opens what the push points at: a web page, or the subscription screen. Other types only
     * bring the app up, which the launch already did.
     */
    public static void launcherPushPage(Activity activity, PushData pushData) {
        if (activity == null || pushData == null) {
            return;
        }
        EventLogger.logEvent(activity, "push_open");
        try {
            if (TYPE_URL.equals(pushData.type) && !TextUtils.isEmpty(pushData.url)) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pushData.url)));
            } else if (TYPE_SUBS.equals(pushData.type)) {
                Intent intent = new Intent(activity, SubscriptionActivity.class);
                intent.putExtra("fromWhere", "push");
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
