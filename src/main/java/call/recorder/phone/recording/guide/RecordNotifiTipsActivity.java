/*
 * Shows a dialog-style prompt asking whether to dial the service number stored in preferences. The
 * "from" extra ("notification" or "floatBtn") decides which extra analytics events are logged; any
 * other or missing value logs only the shared events. Both buttons save a never-show-again choice
 * when the checkbox is ticked, log events and finish. OK also places the call. Back is ignored, so
 * the user must pick a button.
 */
package call.recorder.phone.recording.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.dialpad.Utils;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.Setting;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;

/**
 * 拨打号码提示界面
 */
public class RecordNotifiTipsActivity extends Activity {

    private TextView mCancelBtn;
    private TextView mYesBtn;
    private CheckBox mCheckBox;
    /**
     * Null when the intent has no "from" extra; comparisons call equals on the literal, so null
     * simply matches nothing.
     */
    private String mFrom; //启动来源

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_record_notifi_tips);

        mFrom = getIntent().getStringExtra("from");
        if ("notification".equals(mFrom)) {
            EventLogger.logEvent(RecordNotifiTipsActivity.this, "noti_click_dial_show");
        }

        if ("floatBtn".equals(mFrom)) {
            EventLogger.logEvent(RecordNotifiTipsActivity.this, "floating_click_dial_show");
        }


        mCancelBtn = (TextView) findViewById(R.id.cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // mCheckBox is assigned after this listener is attached. Clicks arrive only after
                // onCreate returns, so it is set by then; the null check covers a layout without
                // the box.
                if (mCheckBox != null && mCheckBox.isChecked()) {
                    // Written only when the box is ticked, so leaving it unticked keeps whatever
                    // value was stored before.
                    SharedPreferencesUtil.putBoolean("pref_is_notifi_tips_show", false);
                    if ("notification".equals(mFrom)) {
                        EventLogger.logEvent(RecordNotifiTipsActivity.this, "noti_click_dial_nevershow");
                    }

                    if ("floatBtn".equals(mFrom)) {
                        EventLogger.logEvent(RecordNotifiTipsActivity.this, "floating_click_dial_nevershow");
                    }
                }

                // These shared events are logged for every source, before the source-specific
                // ones.
                EventLogger.logEvent(RecordNotifiTipsActivity.this, "ask_service_number_reject");

                if ("notification".equals(mFrom)) {
                    EventLogger.logEvent(RecordNotifiTipsActivity.this, "noti_click_dial_cancel");
                }

                if ("floatBtn".equals(mFrom)) {
                    EventLogger.logEvent(RecordNotifiTipsActivity.this, "floating_click_dial_cancel");
                }

                RecordNotifiTipsActivity.this.finish();
            }
        });
        mYesBtn = (TextView) findViewById(R.id.ok);
        mYesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mCheckBox != null && mCheckBox.isChecked()) {
                    SharedPreferencesUtil.putBoolean("pref_is_notifi_tips_show", false);
                }

                // Dials the number saved under pref_local_service_num, falling back to
                // Setting.NET_LOCAL_INCOMING_SERVICE_NUM_DEFAULT when nothing is stored.
                Utils.callPhone(SharedPreferencesUtil.getString("pref_local_service_num", Setting.NET_LOCAL_INCOMING_SERVICE_NUM_DEFAULT),
                        RecordNotifiTipsActivity.this);

                EventLogger.logEvent(RecordNotifiTipsActivity.this, "ask_service_number_allow");

                if ("notification".equals(mFrom)) {
                    EventLogger.logEvent(RecordNotifiTipsActivity.this, "noti_click_dial_ok");
                }

                if ("floatBtn".equals(mFrom)) {
                    EventLogger.logEvent(RecordNotifiTipsActivity.this, "floating_click_dial_ok");
                }

                RecordNotifiTipsActivity.this.finish();
            }
        });

        mCheckBox = (CheckBox) findViewById(R.id.cb_selected);

        EventLogger.logEvent(RecordNotifiTipsActivity.this, "display_ask_service_number_show");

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

    /**
     * Empty and without super, so the Back key neither closes nor changes this screen.
     */
    @Override
    public void onBackPressed() {

    }

}
