/*
 * Hosts the incoming-notification guide steps, whose fragments cast their activity to this type,
 * and guards against leaving by Back without confirmation. It stores the launch source from the
 * "from" extra. Back opens a quit dialog: its OK button finishes the activity, and its cancel
 * button only closes the dialog.
 */
package call.recorder.phone.recording.guide;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import call.recorder.phone.recording.R;

/**
 * 呼入通话录音引导dialog界面
 */
public class IncomingNotificationGuideActivity extends AppCompatActivity {

    /**
     * Holds the "from" extra, set once in onCreate, and is null when the launching intent has
     * none.
     */
    public String mFrom;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_notification_guide);
        mFrom = getIntent().getStringExtra("from");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed() is not called, so Back never pops a step or finishes directly and
        // always goes through the dialog.
        exitAppDilaog();
    }

    /**
     * 退出引导对话框
     */
    private void exitAppDilaog() {

        View dialogView = LayoutInflater.from(IncomingNotificationGuideActivity.this).inflate(R.layout.dialog_quit_guide, null);
        final TextView okBtn = dialogView.findViewById(R.id.ok);
        final TextView cancelBtn = dialogView.findViewById(R.id.cancel);

        final AlertDialog dialog = new AlertDialog.Builder(IncomingNotificationGuideActivity.this)
                .setView(dialogView)
                .create();

        // Taps outside the dialog do not close it. The dialog stays cancelable, so the Back key
        // can still dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before finishing. The isFinishing check skips a second
                // finish() if the activity is already closing.
                dialog.dismiss();
                if (IncomingNotificationGuideActivity.this.isFinishing() == false) {
                    IncomingNotificationGuideActivity.this.finish();
                }

            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
