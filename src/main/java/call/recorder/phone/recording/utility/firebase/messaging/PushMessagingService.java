package call.recorder.phone.recording.utility.firebase.messaging;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the app's Firebase data messages (Twilio call invites and app pushes) and hands them to
 * PushMsgManager, which shows an app push as a notification.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PushMsgManager.handlePushMsg(this, remoteMessage, false);
    }
}
