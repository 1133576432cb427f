/*
 * Static helpers for the dialpad screens. One starts an intent and shows a toast on failure; call
 * intents sent from an activity are placed through TelecomManager with the last recorded touch
 * point attached. The others close resources quietly, join strings with a localized delimiter, and
 * detect right-to-left layout by reflection.
 */
package call.recorder.phone.recording.dialpad;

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
import call.recorder.phone.recording.utility.RequestPermissionHelper;
import call.recorder.phone.recording.utility.Setting;
import call.recorder.phone.recording.utility.TouchPointManager;

import java.lang.reflect.Method;

public class DialerUtils {

    public static void startActivityWithErrorToast(Context context, Intent intent) {
        startActivityWithErrorToast(context, intent, R.string.activity_not_available);
    }

    /**
     * For ACTION_CALL from an Activity, returns silently without starting anything when call
     * permission is missing. Any exception thrown while starting, such as
     * ActivityNotFoundException or SecurityException, becomes a short toast showing
     * errorMessageId.
     */
    public static void startActivityWithErrorToast(Context context, Intent intent, int errorMessageId) {
        try {
            if (Intent.ACTION_CALL.equals(intent.getAction())) {
                if (context instanceof Activity) {
                    boolean granted = RequestPermissionHelper.hasPermissions(context, Setting.PERM_CALL);
                    if (!granted) return;
                    Point point = TouchPointManager.getInstance().getPoint();
                    // A point of (0,0) means no touch has been recorded, so no extras are
                    // attached. Otherwise the point travels inside the outgoing-call extras bundle
                    // under "touchPoint".
                    if (point.x != 0 || point.y != 0) {
                        Bundle extras = new Bundle();
                        extras.putParcelable("touchPoint", point);
                        intent.putExtra(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, extras);
                    }
                    // TelecomManager.placeCall exists only from API 23, so older versions start
                    // the intent instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        granted = RequestPermissionHelper.hasPermissions(context, Setting.PERM_CALL);
                        if (granted) {
                            TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                            tm.placeCall(intent.getData(), intent.getExtras());
                        } else {
                            context.startActivity(intent);
                        }
                    } else {
                        context.startActivity(intent);
                    }
                } else {
                    context.startActivity(intent);
                }
            } else {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(context, errorMessageId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passing null does nothing. RuntimeExceptions thrown by close are rethrown, and only checked
     * exceptions are swallowed.
     */
    public static void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception ignore) {
            // ignore exception
        }
    }

    /**
     * Joins all items in {@param iterable} together, separated by {@code R.string.list_delimeter}.
     */
    public static CharSequence join(Resources resources, Iterable<CharSequence> iterable) {
        StringBuilder result = new StringBuilder();
        String twoItemDelimeter = resources.getString(R.string.list_delimeter);
        // The delimiter goes before every item except the first, so items a, b, c give "a" + delim
        // + "b" + delim + "c". An empty iterable gives an empty string.
        boolean afterFirstItem = false;
        for (CharSequence item : iterable) {
            if (afterFirstItem) {
                result.append(twoItemDelimeter);
            } else {
                afterFirstItem = true;
            }

            // A null item throws NullPointerException here.
            result.append(item.toString());
        }
        return result.toString();
    }

    /**
     * Any Throwable from the lookup, not just Exception, leaves the result false, which treats the
     * layout as left-to-right.
     */
    public static boolean isRtl(Context context){
        boolean result = false;
        try {
            result = getLayoutDirection(context) == View.LAYOUT_DIRECTION_RTL;
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Calls View.getLayoutDirection by reflection on a throwaway View built from the context. On
     * any exception it logs and returns LAYOUT_DIRECTION_LTR.
     */
    public static int getLayoutDirection(Context context){
        try {
            Method method = View.class.getMethod("getLayoutDirection");
            return (Integer) method.invoke(new View(context));
        } catch (Exception e) {
            Log.d(context.getClass().getName(), e + "  type = View.LAYOUT_DIRECTION_LTR");
            return View.LAYOUT_DIRECTION_LTR;
        }
    }
}
