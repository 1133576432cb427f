/*
 * Hosts the float button guide steps (IncomingFloatBtnFragment1-5 in a navigation graph), on the
 * pattern of IncomingNotificationGuideActivity: Back asks before leaving the guide.
 */
package call.recorder.phone.recording.guide;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import call.recorder.phone.recording.R;

public class IncomingFloatBtnGuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_float_btn_guide);
    }

    @Override
    public void onBackPressed() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_quit_guide, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
