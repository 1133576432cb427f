/*
 * Static helpers for the dialer screens: starting activities and outgoing calls with a toast on
 * failure, closing resources without checked exceptions, joining text with a resource delimiter,
 * and reading the layout direction. The methods share no state, except that the call path reads
 * the TouchPointManager singleton and the permission helpers.
 */
package call.recorder.phone.recording.acr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.utility.JumpPermissionManager;
import call.recorder.phone.recording.utility.RequestPermissionHelper;
import call.recorder.phone.recording.utility.TouchPointManager;

import java.lang.reflect.Method;
import java.util.Iterator;

public class DialerUtils {
    /**
     * Starts an activity and gracefully fails in case of activity is absent. Prompts a quick
     * context-dependent notification in case activity is missed.
     */
    public static void startActivityWithErrorToast(Context context, Intent intent) {
        // Uses the generic activity_not_available string as the error message.
        startActivityWithErrorToast(context, intent, R.string.activity_not_available);
    }

    /**
     * @param msgId Resource ID of the string to display in an error message if the activity could
     *              not be found.
     */
    public static void startActivityWithErrorToast(Context context, Intent intent, int msgId) {
        try {
                // Only ACTION_CALL intents started from an Activity take the permission and
                // telecom path; every other intent is started directly.
                if ((Intent.ACTION_CALL.equals(intent.getAction()) && context instanceof Activity)) {
                    // All dialer-initiated calls should pass the touch point to the InCallUI
                    if (!RequestPermissionHelper.hasPermissions(context, Manifest.permission.CALL_PHONE)) {
                        // Without CALL_PHONE the call is not placed; the user is sent to the app's
                        // settings screen instead.
                        JumpPermissionManager.openAppSettings(context);
                    } else {
                        Point touchPoint = TouchPointManager.getInstance().getPoint();
                        // A touch point of (0,0) counts as no recorded touch, so no extras bundle
                        // is added.
                        if (touchPoint.x != 0 || touchPoint.y != 0) {
                            Bundle extras = new Bundle();
                            extras.putParcelable("touchPoint", touchPoint);
                            intent.putExtra(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, extras);
                        }
                        // On API 23 and later, the call goes through TelecomManager.placeCall with
                        // the intent's URI and extras, including the touch-point bundle. Earlier
                        // versions start the intent as an activity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                && RequestPermissionHelper.hasPermissions(context, Manifest.permission.CALL_PHONE)) {
                            TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                            tm.placeCall(intent.getData(), intent.getExtras());
                        } else {
                            context.startActivity(intent);
                        }
                    }
                } else {
                    context.startActivity(intent);
                }
        } catch (Exception e) {
            // Any failure, such as a missing activity or a refused permission, becomes a short
            // toast with msgId instead of a crash.
            Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unchecked exceptions from close are rethrown; only checked exceptions are swallowed. A null
     * argument is a no-op.
     */
    public static void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignore) {
        }
    }

    /**
     * Joins the items' text with the list_delimeter string between items. With the delimiter ", "
     * and items a, b and c the result is "a, b, c". An empty iterable gives an empty string.
     */
    public static CharSequence join(Resources r, Iterable<CharSequence> list) {
        StringBuilder ret = new StringBuilder();
        boolean firstTime = true;
        String delimeter = r.getString(R.string.list_delimeter);
        Iterator<CharSequence> it = list.iterator();
        while (it.hasNext()) {
            if (firstTime) {
                firstTime = false;
            } else {
                ret.append(delimeter);
            }
            ret.append(it.next().toString());
        }
        return ret.toString();
    }

    /**
     * Any error while reading the direction is treated as left-to-right.
     */
    public static boolean isRtl(Context context) {
        boolean isRtl = false;
        try {
            int layoutDirection = getLayoutDirection(context);
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                isRtl = true;
            }
        } catch (Throwable e) {
        }
        return isRtl;
    }

    /**
     * Calls View.getLayoutDirection through reflection on a new View built from context. On
     * failure it logs under the context's class name and returns LAYOUT_DIRECTION_LTR.
     */
    public static int getLayoutDirection(Context context) {
        int type = View.LAYOUT_DIRECTION_LTR;
        try {
            try {
                Class<View> clazz = View.class;
                Method method = clazz.getMethod("getLayoutDirection");
                View view = new View(context);
                type = (int) method.invoke(view);
            } catch (Exception e) {
                Log.d(context.getClass().getName(), e + "  type = View.LAYOUT_DIRECTION_LTR");
            }
        } catch (Throwable e) {
        }
        return type;
    }
}
