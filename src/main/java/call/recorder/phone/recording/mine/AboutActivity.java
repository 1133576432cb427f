/*
 * Shows the About screen: the app version with a fixed suffix, a tappable agreement text, a share
 * action in the toolbar menu and an update row. onCreate reads the stored has_new_version_code
 * flag into hasNewVersion. onResume turns that flag into the row's clickable state, the tips
 * visibility and the label text, so the row matches the flag each time the screen returns to the
 * front. Tapping the row, handled by onClick, opens the app's store search and logs an event.
 */
package call.recorder.phone.recording.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout mCheckNewVersion;
    private TextView mUpdateText;
    private TextView mUpdateTips;

    private Toolbar mToolbar;
    private boolean hasNewVersion;
    /**
     * The true set here is always replaced in onCreate by the stored value, which defaults to
     * false, before onResume first reads it.
     */
    public AboutActivity(){
        hasNewVersion = true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initToolBar();

        TextView t = (TextView) findViewById(R.id.version_info);
        // The version name from Utils is joined with a fixed suffix and then passed as the format
        // argument of about_version_info.
        t.setText(getString(R.string.about_version_info, Utils.getVersionName(AboutActivity.this)+"-202007151429"));
        mCheckNewVersion = (RelativeLayout) findViewById(R.id.check_new_version);
        mCheckNewVersion.setOnClickListener(this);

        mUpdateText = (TextView) findViewById(R.id.new_version);
        mUpdateTips = (TextView) findViewById(R.id.new_version_tips);

        TextView agreemetText = (TextView) findViewById(R.id.agreement);
        // LinkMovementMethod makes links inside the agreement text respond to taps. Without it
        // they would be drawn but do nothing.
        agreemetText.setMovementMethod(LinkMovementMethod.getInstance());

        hasNewVersion = SharedPreferencesUtil.getBoolean("has_new_version_code",false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (hasNewVersion) {
            mCheckNewVersion.setClickable(true);
            mUpdateTips.setVisibility(View.VISIBLE);
            mUpdateText.setText(getResources().getString(R.string.text_update_version));

        } else {
            // With no update flagged, the row is made unclickable, so onClick never receives
            // check_new_version. INVISIBLE keeps the tips' layout space, so the row does not
            // shift.
            mCheckNewVersion.setClickable(false);
            mUpdateTips.setVisibility(View.INVISIBLE);
            mUpdateText.setText(getResources().getString(R.string.text_about_latest_version));

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.about_share, menu);
        MenuItem menuItem = menu.findItem(R.id.about_share_app);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Utils.shareApp(AboutActivity.this);
                EventLogger.logEvent(AboutActivity.this, "share_about");
                return true;
            }
        });
        // Returning true lets the inflated menu show. The share listener returns true to mark the
        // click as consumed.
        return true;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.check_new_version){
            Utils.searchAppOnPlay(this);
            EventLogger.logEvent(AboutActivity.this, "updated_about");
        }
    }

    private void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getResources().getString(R.string.text_about_title));
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_nav_back));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
