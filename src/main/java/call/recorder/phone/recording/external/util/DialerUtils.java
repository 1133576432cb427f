/*
 * Helpers for the dialer screens: starting intents with a toast on failure, placing calls through
 * the telecom service, closing resources quietly, joining text with a localized delimiter, and
 * finding the layout direction. isRtl relies on getLayoutDirection, which reads the direction by
 * reflection and falls back to left-to-right.
 */
package call.recorder.phone.recording.external.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.Toast;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.utility.TouchPointManager;

import java.lang.reflect.Method;
import java.util.Iterator;

public class DialerUtils {

    public static void startActivityWithErrorToast(
            Context context, Intent intent) {
        startActivityWithErrorToast(context, intent, R.string.activity_not_available);
    }

    /**
     * Only ActivityNotFoundException is caught and turned into a short toast showing msgId; other
     * exceptions propagate to the caller.
     */
    public static void startActivityWithErrorToast(
            Context context, Intent intent, int msgId) {
        try {
            if (Intent.ACTION_CALL.equals(intent.getAction()) && context instanceof Activity) {
                Point touchPoint = TouchPointManager.getInstance().getPoint();
                // A point of (0, 0) is treated as no touch recorded, so no extras bundle is added.
                if(touchPoint.x != 0 || touchPoint.y != 0){
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("touchPoint", touchPoint);
                    intent.putExtra(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, bundle);
                }
                // When PermissionUtil.sIsAtLeastM is set, the call goes to
                // TelecomManager.placeCall with the intent's data and extras instead of starting
                // an activity.
                if (PermissionUtil.sIsAtLeastM) {
                    TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                    tm.placeCall(intent.getData(), intent.getExtras());
                } else {
                    context.startActivity(intent);
                }
            } else {
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * RuntimeExceptions are rethrown and checked exceptions from close are dropped; a null
     * argument does nothing.
     */
    public static void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }

    /**
     * Puts the delimiter between items only, so [a, b, c] gives "a", delimiter, "b", delimiter,
     * "c", and an empty iterable gives "".
     */
    public static CharSequence join(Resources resources, Iterable<CharSequence> iterable) {
        StringBuilder ret = new StringBuilder();
        final String lastDelimiter = resources.getString(R.string.list_delimeter);
        Iterator<CharSequence> it = iterable.iterator();
        boolean firstItem = true;
        while (it.hasNext()) {
            if (firstItem) {
                firstItem = false;
            } else {
                ret.append(lastDelimiter);
            }
            ret.append(it.next().toString());
        }

        return ret.toString();
    }

    /**
     * Any Throwable is treated as left-to-right.
     */
    public static boolean isRtl(Context context) {
        boolean isRtl = false;
        try {
            if(getLayoutDirection(context) == View.LAYOUT_DIRECTION_RTL){
                isRtl = true;
            }
        } catch (Throwable e) {
        }
       return isRtl;
    }

    /**
     * Calls View.getLayoutDirection on a new View through reflection; any failure is logged and
     * gives LAYOUT_DIRECTION_LTR, so every path returns a value.
     */
    public static int getLayoutDirection(Context context){
        try {
            try{
                Method method = View.class.getMethod("getLayoutDirection");
                int direction = (Integer)method.invoke(new View(context), null);
                return direction;
            }catch(Exception e){
                android.util.Log.d(context.getClass().getName(), e + "  type = " + "View.LAYOUT_DIRECTION_LTR");
                return View.LAYOUT_DIRECTION_LTR;
            }
        } catch (Throwable e) {
        }
        return View.LAYOUT_DIRECTION_LTR;
    }
}
