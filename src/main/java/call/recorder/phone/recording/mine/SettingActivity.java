/*
 * Shows one switch that turns mobile-data use on or off and saves its state at once under
 * PREF_KEY_ENABLE_MOBILE_DATA. The toolbar back arrow closes the page.
 */
package call.recorder.phone.recording.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;

public class SettingActivity extends AppCompatActivity {

    /**
     * Preference key for the switch; a missing value reads as false.
     */
    public static final String PREF_KEY_ENABLE_MOBILE_DATA = "pref_key_enable_mobile_data";

    private Toolbar mToolbar;
    private boolean mIsEnableMobileData = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initToolBar();
        initView();
    }

    private void initView() {
        Switch switchButton = (Switch) findViewById(R.id.switch_mobile);
        // The saved state is read and applied before the listener is attached, so restoring it
        // does not write it back.
        mIsEnableMobileData
                = SharedPreferencesUtil.getBoolean(PREF_KEY_ENABLE_MOBILE_DATA, false);
        switchButton.setChecked(mIsEnableMobileData);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferencesUtil.putBoolean(PREF_KEY_ENABLE_MOBILE_DATA, b);
                // Setting the state the switch already has does not fire this listener again,
                // since CompoundButton only notifies on a change.
                compoundButton.setChecked(b);
                mIsEnableMobileData = b;
            }
        });

    }

    private void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getResources().getString(R.string.text_setting_page_title));
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_nav_back));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
