/*
 * Dialog shown by CallRecordService after a call while no number is bound: OK opens the main
 * screen's recordings page with "fromLoginTips", where the user can bind the number; Cancel closes.
 */
package call.recorder.phone.recording.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import call.recorder.phone.recording.MainActivity;
import call.recorder.phone.recording.R;

public class LoginTipsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_tips);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginTipsActivity.this, MainActivity.class);
                intent.putExtra("fromLoginTips", true);
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
