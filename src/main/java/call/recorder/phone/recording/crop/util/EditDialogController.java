/*
 * Builds and shows two dialogs for the audio editor: a save/rename dialog that returns the typed
 * name through an Android Message, and an exit prompt for leaving without saving. Both dialogs
 * come from getStandardDialog, which sets the content view, applies layout params through Utils
 * and shows the dialog at once. The save dialog's view and Dialog are cached in fields and reused
 * on later calls to the same controller. Its click listeners are attached again on each call, so
 * they always use that call's Message.
 */
package call.recorder.phone.recording.crop.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.utility.AppUtil;
import call.recorder.phone.recording.utility.Utils;

public class EditDialogController {
    private Dialog mDialog;
    private View mReNameView;


    /**
     * 编辑重命名dialog
     */
    public void showSaveDialog(Context context, String name, Message message) {
        if (null == context) {
            return;
        }

        // A null name gets past this check; only an empty string ends the call here.
        if (null != name && name.equals("")) {
            return;
        }

        // 加载视图
        if (null == mReNameView) {
            LayoutInflater inflater = LayoutInflater.from(context);
            mReNameView = inflater.inflate(R.layout.dialog_rename, null);
        }

        if (null == mReNameView) {
            return;
        }

        // On first use getStandardDialog already shows the dialog; on reuse only the cached view
        // is set back as the content.
        if (null == mDialog) {
            mDialog = getStandardDialog(context, mReNameView);
        } else {
            mDialog.setContentView(mReNameView);
        }

        mDialog.show();

        ((TextView) mReNameView.findViewById(R.id.tv_record_title))
                .setText(context.getResources().getText(R.string.title_save_audio));
        final EditText editText = (EditText) mReNameView.findViewById(R.id.etv_record_name);
        editText.setText(name + "");
        // Focus is set and the cursor moved to the end only when a name was given; isEmpty also
        // treats null as empty.
        if (!TextUtils.isEmpty(name)) {
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
        }

        mReNameView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtil.hideInputMethod(editText);

                String name = "";
                if (null != editText.getText()) {
                    name = editText.getText().toString()
                            .trim();
                }

                // The payload is the trimmed text, which may be empty. The message is sent only
                // when it has a target handler; either way the dialog closes.
                message.obj = name;
                if (null != message.getTarget()) {
                    // 重命名逻辑
                    message.sendToTarget();

                    mDialog.dismiss();
                } else {
                    mDialog.dismiss();
                }
            }
        });

        mReNameView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtil.hideInputMethod(editText);
                mDialog.dismiss();
            }
        });

        // Focus is requested here whether or not a name was given, before the delayed keyboard
        // request.
        editText.requestFocus();
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtil.showInputMethod(editText);
            }
        }, 100);
    }

    /**
     * Returns a dialog that is already showing, so callers need not call show.
     */
    public static Dialog getStandardDialog(Context context, View view) {

        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);
        Utils.setLayoutParams(context, dialog);
        dialog.show();
        return dialog;
    }

    /**
     * 未保存退出时的提示对话框
     */
    public void showSaveFileTipDialog(final Activity activity) {

        if (null == activity) {
            return;
        }

        // 加载视图
        View view = View.inflate(activity.getApplicationContext(),
                R.layout.dialog_confim_delete, null);
        if (null == view) {
            return;
        }

        // 构造视图
        final Dialog dialog = getStandardDialog(activity, view);
        // Tapping outside or pressing back closes the prompt without finishing the activity.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        TextView tv_close = (TextView) view.findViewById(R.id.tv_close);

        tv_content.setText(R.string.exit_with_no_save);
        // Yes按钮效果
        tv_close.setText(R.string.yes);
        tv_msg.setText(R.string.text_exit);
        // The Yes button confirms leaving without saving: it closes the dialog, then finishes the
        // activity unless it is already finishing.
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != activity && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });

        // 保存按钮效果
        tv_ok.setText(R.string.text_save);
        // The Save button only closes the dialog, and the activity stays open.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (activity != null) {
                    activity.isFinishing();
                }

                dialog.dismiss();
            }
        });
    }
}
