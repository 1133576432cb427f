package call.recorder.phone.recording.utility.firebase.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {

    /** Delivers a data message (key, value, ...) as FCM does: a start of the manifest's messaging service. */
    @SuppressWarnings("unchecked")
    public static void deliver(Application app, String... data) throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
        assertEquals(1, services.size());
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(services.get(0).serviceInfo.name);
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    @Test
    public void appPushPostsItsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        deliver(app, PushMsgManager.KEY_TYPE, PushUtils.TYPE_URL, PushMsgManager.KEY_TITLE, "New feature",
                PushMsgManager.KEY_CONTENT, "Try it now", PushMsgManager.KEY_URL, "https://example.com/");

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New feature", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Try it now", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
