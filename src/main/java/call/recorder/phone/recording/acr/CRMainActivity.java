package call.recorder.phone.recording.acr;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.utility.PermissionHelper;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.eventbus.RefreshNativeAdEvent;
import call.recorder.phone.recording.utility.eventbus.RefreshPageDataEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen of the ACR product (SplashActivity opens it for users with only an acr_*
 * subscription): hosts MainFragment, searches its current page from the toolbar, opens
 * AppSettingsActivity and dials through the floating button. Recordings saved or changed
 * elsewhere arrive as RefreshPageDataEvent.
 */
public class CRMainActivity extends AppCompatActivity {

    private MainFragment mMainFragment;
    private FloatingActionButton mFab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cr_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        mFab = findViewById(R.id.fab_dial);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_DIAL));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        mMainFragment = (MainFragment) fm.findFragmentById(R.id.cr_main_container);
        if (mMainFragment == null) {
            mMainFragment = new MainFragment();
            fm.beginTransaction().add(R.id.cr_main_container, mMainFragment).commitNow();
        }
        // The fragment keeps its permission prompt hidden until its host allows it.
        mMainFragment.visibilityPermissionRequestView(true);

        EventBus.getDefault().register(this);
        // Native ad over the inbox, for users without an acr subscription (RefreshNativeAdEvent).
        if (TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_acr_subs_content", ""))) {
            SplashNativeAdCache.getInstance(getApplicationContext()).init(this);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cr_main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.cr_action_search).getActionView();
        searchView.setQueryHint(getString(R.string.cr_search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mMainFragment.doSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty text matches every recording, so clearing the search restores the page.
                mMainFragment.doSearch(newText);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.cr_action_settings) {
            startActivity(new Intent(this, AppSettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MainFragment.launchPermissionPage starts the settings pages from this activity.
        if (requestCode == MainFragment.REQUEST_DRAW_CODE) {
            mMainFragment.refreshGuidePermissionView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // super hands MainFragment's own request back to it; its grant callback loads nothing,
        // so the list is loaded here once the record permissions are held.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionHelper.hasRecordNecessaryPermissions(this)) {
            mMainFragment.refreshPage();
        }
    }

    /**
     * Hidden while a page is in select mode, shown again when it ends.
     */
    public void refreshFloatingActionButton(int visibility) {
        if (mFab != null) {
            mFab.setVisibility(visibility);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshPageDataEvent(RefreshPageDataEvent event) {
        mMainFragment.refreshPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshNativeAdEvent(RefreshNativeAdEvent event) {
        mMainFragment.refreshNativeAd();
    }
}
