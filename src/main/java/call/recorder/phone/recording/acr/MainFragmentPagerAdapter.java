/*
 * Serves a list of page fragments to a ViewPager, returning the fragment at each position and a
 * tab title from string resources. The list is held by reference, so changes its owner makes, such
 * as clearing it, change the page count.
 */
package call.recorder.phone.recording.acr;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import call.recorder.phone.recording.R;

import java.util.List;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;
    private List<Fragment> mFragments;

    public MainFragmentPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mContext = context;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero pages.
        if (null != mFragments && !mFragments.isEmpty()) {
            return mFragments.size();
        }
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside 0 to 2 get an empty title.
        String title = "";
        switch (position) {
            case 0:
                title = mContext.getString(R.string.inbox_tab_title);
                break;
            case 1:
                title = mContext.getString(R.string.favorite_tab_title);
                break;
            case 2:
                title = mContext.getString(R.string.list_tab2);
                break;
        }
        return title;
    }
}
