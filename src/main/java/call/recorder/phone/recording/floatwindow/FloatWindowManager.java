package call.recorder.phone.recording.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.utility.PermissionsUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * The floating button shown over other apps while a call rings; a tap posts
 * FloatWindowClickEvent.
 */
public class FloatWindowManager {

    private static FloatWindowManager sInstance;

    private final WindowManager mWindowManager;
    private View mFloatView;

    private FloatWindowManager(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized FloatWindowManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FloatWindowManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public static boolean isHoldAlertWindowPermission(Context context) {
        return PermissionsUtil.isHoldAlertWindowPermission(context);
    }

    public void showFloatWindow(Context context) {
        if (mFloatView != null) {
            return;
        }
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.float_window_view, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new FloatWindowClickEvent());
            }
        });
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        try {
            mWindowManager.addView(view, params);
            mFloatView = view;
        } catch (Exception e) {
            // The overlay permission was withdrawn.
            e.printStackTrace();
        }
    }

    public void destroyFloatWindow() {
        if (mFloatView == null) {
            return;
        }
        try {
            mWindowManager.removeView(mFloatView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mFloatView = null;
    }
}
