package call.recorder.phone.recording;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import call.recorder.phone.recording.guide.BasePermissionFragment;
import call.recorder.phone.recording.guide.FloatWindowPermissionFragment;
import call.recorder.phone.recording.guide.UseInstructionFragment;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.eventbus.DataSynEvent;

import me.relex.circleindicator.CircleIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * First-run walkthrough: instructions, base permissions, then floating-window permission, paged
 * with a dot indicator.
 */
public class GuideActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;

    private final int VIEWPAGER_INDEX_USE_INSTRUCTION = 0;
    private final int VIEWPAGER_INDEX_BASE_PERMISSION = 1;
    private final int VIEWPAGER_INDEX_FLOAT_WINDOW_PERMISSION = 2;
    private final int VIEWPAGER_TOTAL_PAGE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Marked as shown as soon as it opens, so leaving midway still counts as seen.
        SharedPreferencesUtil.putBoolean("pref_has_shown_guide",true);
        // Registered here and unregistered in onDestroy; a missing unregister would leak the
        // activity through EventBus.
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mViewPager != null){
            // Detaching the adapter lets the pager drop its fragments when the activity goes away.
            mViewPager.setAdapter(null);
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(DataSynEvent dataSynEvent) {
        if(mViewPager != null){
            // Any DataSynEvent jumps straight to the floating-window permission page, index 2.
            mViewPager.setCurrentItem(2);
        }
    }

    private void init() {
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
        // The indicator must be bound after the adapter is set so it can read the page count.
        indicator.setViewPager(mViewPager);
    }

    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Default for positions outside 0..2; with getCount() at 3 that case does not occur.
            Fragment fragment = UseInstructionFragment.newInstance();
            switch (position) {
                case VIEWPAGER_INDEX_USE_INSTRUCTION:
                    fragment = UseInstructionFragment.newInstance();
                    break;
                case VIEWPAGER_INDEX_BASE_PERMISSION:
                    fragment = BasePermissionFragment.newInstance();
                    break;
                case VIEWPAGER_INDEX_FLOAT_WINDOW_PERMISSION:
                    fragment = FloatWindowPermissionFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return VIEWPAGER_TOTAL_PAGE;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Back is swallowed so the guide can only be left through its own pages.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }
}
