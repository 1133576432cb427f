package call.recorder.phone.recording.view;

import android.content.Context;
import android.widget.Toast;

import me.drakeet.support.toast.ToastCompat;

/**
 * Shows short toasts from one application context.
 */
public class CustomToastView {
    private static CustomToastView sInstance;
    private final Context mContext;

    private CustomToastView(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized CustomToastView getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CustomToastView(context);
        }
        return sInstance;
    }

    public void showToast(String text) {
        ToastCompat.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }
}
