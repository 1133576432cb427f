/*
 * Recording-settings page with one toggle row that controls the "is_add_music_library" preference.
 * The row's title and description are filled from string resources, and each change of the switch
 * is saved at once. Turning the switch on also logs an event, and the toolbar back arrow finishes
 * the activity.
 */
package call.recorder.phone.recording.mine;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;

public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.mine_recording_setting));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_nav_back));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });
        init();
    }

    private void init() {
        // Title, description and switch are looked up within this row, so each id resolves to this
        // row's own views.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.musiclibrary_layout);
        TextView title = (TextView) layout.findViewById(R.id.tv_title);
        TextView des = (TextView) layout.findViewById(R.id.tv_des);
        title.setText(getString(R.string.library_title));
        des.setText(getString(R.string.library_summary));
        SwitchCompat s = (SwitchCompat) layout.findViewById(R.id.setting_switch);
        // The state is restored before the listener is set, so opening the page neither writes the
        // preference nor logs an event.
        s.setChecked(SharedPreferencesUtil.getBoolean("is_add_music_library", false));
        s.setVisibility(View.VISIBLE);
        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferencesUtil.putBoolean("is_add_music_library", b);
                // Only switching on is logged; switching off saves the value without an event.
                if (b) {
                    EventLogger.logEvent(SettingsActivity.this, "settings_music_library_on");
                }
            }
        });
    }
}
