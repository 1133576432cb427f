package call.recorder.phone.recording.utility.firebase.messaging;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.SplashActivity;
import call.recorder.phone.recording.entity.PushData;

import com.common.twilio.TwilioManager;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Handles a Firebase push: a Twilio call invite goes to TwilioManager; an app push (keys
 * {@link #PUSH_KEYS}) opens its page at once, or is shown as a notification whose tap launches
 * the app with the push in its extras (see PushUtils.checkFirebasePushInfo).
 */
public class PushMsgManager {

    public static final String KEY_TYPE = "push_type";
    public static final String KEY_TITLE = "push_title";
    public static final String KEY_CONTENT = "push_content";
    public static final String KEY_URL = "push_url";
    public static final List<String> PUSH_KEYS = Arrays.asList(KEY_TYPE, KEY_TITLE, KEY_CONTENT, KEY_URL);

    // Twilio Voice puts this key in the data of its call invite and cancel messages.
    private static final String TWILIO_MESSAGE_TYPE = "twi_message_type";

    private static final String CHANNEL_ID = "push";
    private static final int NOTIFICATION_ID = 20;

    public static boolean isPushKey(String key) {
        return PUSH_KEYS.contains(key);
    }

    /**
     * @param openNow open the push's page now (the context is an activity the user is looking
     *                at) instead of posting a notification
     */
    public static void handlePushMsg(Context context, RemoteMessage message, boolean openNow) {
        Map<String, String> data = message.getData();
        if (data == null || data.isEmpty()) {
            return;
        }
        if (data.containsKey(TWILIO_MESSAGE_TYPE)) {
            TwilioManager twilioManager = TwilioManager.getInstance();
            if (twilioManager != null) {
                twilioManager.processFcmMessage(data);
            }
            return;
        }
        Bundle extras = new Bundle();
        for (String key : PUSH_KEYS) {
            if (data.containsKey(key)) {
                extras.putString(key, data.get(key));
            }
        }
        PushData pushData = toPushData(extras);
        if (pushData == null) {
            return;
        }
        if (openNow && context instanceof Activity) {
            PushUtils.launcherPushPage((Activity) context, pushData);
        } else {
            showNotification(context, pushData, extras);
        }
    }

    /**
     * The push carried by these extras, or null if they hold none.
     */
    static PushData toPushData(Bundle extras) {
        if (extras == null || TextUtils.isEmpty(extras.getString(KEY_TYPE))) {
            return null;
        }
        PushData pushData = new PushData();
        pushData.type = extras.getString(KEY_TYPE);
        pushData.title = extras.getString(KEY_TITLE);
        pushData.content = extras.getString(KEY_CONTENT);
        pushData.url = extras.getString(KEY_URL);
        return pushData;
    }

    private static void showNotification(Context context, PushData pushData, Bundle extras) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(TextUtils.isEmpty(pushData.title) ? context.getString(R.string.app_name) : pushData.title)
                .setContentText(pushData.content)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
