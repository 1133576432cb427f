/*
 * Shows step hints as custom-view toasts pinned to the bottom of the screen across its full width,
 * so they stay visible over other screens such as permission settings. A lazily created singleton
 * offers two entry points. showPermissionTips picks one of three inflated layouts by tip type.
 * showPermissionEnableGuide builds an animated PermissionHintTip carrying the caller's text. Both
 * wrap the view in a long-duration ToastCompat built on the application context, and both swallow
 * exceptions, so a failure just means no hint appears.
 */
package call.recorder.phone.recording.view.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import call.recorder.phone.recording.R;

import me.drakeet.support.toast.ToastCompat;

/**
 * [ 管理完全悬浮于其它权限设置页面顶部的提示框 ]
 */
public class PermissionHintController {

    private PermissionHintController() {
    }

    /**
     * volatile so that the double-checked lock in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile PermissionHintController instance;

    public static PermissionHintController getInstance() {
        if (instance == null) {
            synchronized (PermissionHintController.class) {
                if (instance == null) {
                    instance = new PermissionHintController();
                }
            }
        }
        return instance;
    }

    /**
     * Tip type codes accepted by showPermissionTips; any other value produces no toast.
     */
    public final static int DIAL_SERVICE_NUM = 1004;
    public final static int TAP_MERGE_BTN = 1005;
    public final static int MERGE_DONE = 1006;

    /**
     * 拨电服务、合并通话等操作步骤提示
     */
    public final void showPermissionTips(Context context, int tipType) {
        try {
            View layout;
            switch (tipType) {
                case DIAL_SERVICE_NUM: {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    layout = inflater.inflate(R.layout.toast_dial_service_num_view, null);

                    break;
                }
                case TAP_MERGE_BTN: {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    layout = inflater.inflate(R.layout.toast_tap_merge_btn_view, null);

                    break;
                }
                case MERGE_DONE: {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    layout = inflater.inflate(R.layout.toast_merge_done_view, null);

                    break;
                }
                // An unknown type inflates a layout but returns before any toast is made, so
                // nothing is shown.
                default: {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    inflater.inflate(R.layout.toast_dial_service_num_view, null);
                    return;
                }
            }

            // The empty text is only a placeholder, because setView below replaces the toast
            // content with the inflated layout.
            ToastCompat toast = ToastCompat.makeText(context.getApplicationContext(), "", Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
            toast.show();

        } catch (Exception e) {
            // Inflation or toast errors are only logged, so callers never see an exception from
            // this method.
            e.printStackTrace();
        }
    }

    /**
     * 需要手动点击去开启电话权限的引导提示
     */
    public final void showPermissionEnableGuide(Context context, String hintStr) {
        try {
            // The tip starts its own animation once the toast window lays it out, so nothing else
            // needs to trigger it.
            PermissionHintTip hintTip = new PermissionHintTip(context);
            hintTip.setDescription(hintStr);

            ToastCompat toast = ToastCompat.makeText(context.getApplicationContext(), "", Toast.LENGTH_LONG);
            toast.setView(hintTip);
            toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
            toast.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
