/*
 * Builds the app's confirmation and message dialogs. The two showNormalDialog overloads and
 * getCallingError build MaterialDialog instances around a TextView custom view that is styled
 * after build. showFailDialog inflates a layout and hands it to standardDialog, which sizes and
 * shows a plain Dialog. showNormalDialog and the standardDialog path show the dialog themselves,
 * while getCallingError returns its dialog unshown.
 */
package call.recorder.phone.recording.external.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import com.afollestad.materialdialogs.MaterialDialog;

public class DialogUtils {

    private static final String TAG = "DialogUtils";

    /**
     * Receives true from the positive button and false from the negative one; in this code only
     * those two button handlers call it.
     */
    public interface OnConfirmResult {
        void confirmResult(boolean confirm);
    }

    /**
     * Same as the six-argument form, with the dialog cancellable.
     */
    public static void showNormalDialog(Context context, String text, String yes, String no, final OnConfirmResult result) {
        showNormalDialog(context, text, yes, no, true, result);
    }

    /**
     * A null or empty button label falls back to the ok or no string. The callback is optional;
     * when result is null, a button press only dismisses the dialog.
     */
    public static void showNormalDialog(Context context, String text, String yes, String no, boolean cancel, final OnConfirmResult result) {
        final MaterialDialog deleteDialog = new MaterialDialog.Builder(context)
                .customView(new TextView(context), false)
                .positiveText(TextUtils.isEmpty(yes) ? context.getResources().getString(R.string.ok) : yes)
                .positiveColorRes(R.color.color_primary)
                .negativeText(TextUtils.isEmpty(no) ? context.getResources().getString(R.string.no) : no)
                .negativeColorRes(R.color.text_color_des)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                        if (null != result) {
                            result.confirmResult(true);
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                        if (null != result) {
                            result.confirmResult(false);
                        }
                    }
                }).build();
        deleteDialog.setCancelable(cancel);
        // The cast holds because the custom view given to the builder is the TextView created
        // above; its text, size and colour are set here after build.
        final TextView customView = (TextView) deleteDialog.getCustomView();
        customView.setText(text);
        // getDimensionPixelSize already returns pixels, so the size is set in COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        customView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.text_size_huge));
        customView.setTextColor(context.getResources().getColor(R.color.md_gray_0));
        WindowManager.LayoutParams params = deleteDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        deleteDialog.show();
    }

    /**
     * Returns the dialog without showing it, so the caller must call show. It cannot be closed by
     * touching outside it, and the back key dismisses it.
     */
    public static MaterialDialog getCallingError(Activity context, String text) {
        final MaterialDialog deleteDialog = new MaterialDialog.Builder(context)
                .title(context.getString(R.string.tips))
                .customView(new TextView(context), false)
                .positiveText(R.string.ok)
                .positiveColorRes(R.color.color_primary)
                .titleColorRes(R.color.text_color_main)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                    }
                }).build();
        final TextView customView = (TextView) deleteDialog.getCustomView();
        customView.setText(text);
        customView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.text_size_huge));
        customView.setTextColor(context.getResources().getColor(R.color.md_gray_0));
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {//按下返回键时关闭对话框
                    if(deleteDialog.isShowing()){
                        deleteDialog.dismiss();
                    }
                    // Returning true consumes the back key, so the default back handling does not
                    // run as well.
                    return true;
                }
                return false;
            }
        });
        return deleteDialog;
    }

    /**
     * Returns null for a null context. The returned dialog is already showing, because
     * standardDialog shows it, and its confirm button dismisses it.
     */
    public static Dialog showFailDialog(String content, Context context) {
        if(context == null){
            return null;
        }
        View mView = LayoutInflater.from(context).inflate(R.layout.get_credit_daily_check_in_dialog, null);
        TextView confim = (TextView) mView.findViewById(R.id.get_credits_dialog_content_yes);
        TextView contentTv = (TextView) mView.findViewById(R.id.dialog_content);
        contentTv.setText(content);
        final Dialog mfaildialog = standardDialog(context, mView);
        mfaildialog.setCancelable(true);
        confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mfaildialog.dismiss();
            }
        });
        return mfaildialog;
    }

    /**
     * Sets the window width to 85% of the display width in portrait and 85% of its height
     * otherwise, so a portrait display 1080 px wide gives 918 px. The dialog is shown before it is
     * returned.
     */
    public static Dialog standardDialog(Context context,View mView) {
        final Dialog dialog = new Dialog(context, R.style.rate_us_dialog);
        dialog.setContentView(mView);
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        if (context.getResources().getConfiguration().orientation == 1) {//竖向
            lp.width = (int) (defaultDisplay.getWidth() * 0.85);
        } else {//横向
            lp.width = (int) (defaultDisplay.getHeight() * 0.85);
        }
        w.setGravity(Gravity.CENTER);
        w.setAttributes(lp);
        dialog.show();
        return dialog;
    }

}
