/*
 * Shows a notice screen whose close icon and "yes" button both simply finish the activity; it
 * keeps no state and records nothing about which button was pressed.
 */
package call.recorder.phone.recording.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import call.recorder.phone.recording.R;

public class SupportDeviceActivity extends AppCompatActivity {

    private ImageView mCloseBtn;
    private TextView mYesBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_device);
        mCloseBtn = (ImageView) findViewById(R.id.iv_close);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Has the same effect as the close icon; the answer is not stored or passed back to the
        // caller.
        mYesBtn = (TextView) findViewById(R.id.tv_yes);
        mYesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
