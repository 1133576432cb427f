/*
 * Supplies the record-list pager with the fragments the caller hands in, and gives the first five
 * positions localized tab titles read through the stored context. getItem and getCount read the
 * same list, while getPageTitle goes by position alone, so the list order must match the title
 * order in the switch.
 */
package call.recorder.phone.recording.recordlist;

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
        this.mContext = context;
        this.mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero pages, so the pager shows nothing instead
        // of failing on a null list.
        if (null == mFragments || mFragments.isEmpty()) {
            return 0;
        }
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        // Titles follow position, not the fragment: index 0 is inbox, then incoming, outgoing,
        // favorite and edited; position 5 and above get an empty title.
        switch (position) {
            case 0:
                title = mContext.getString(R.string.inbox_tab_title);
                break;
            case 1:
                title = mContext.getString(R.string.incall_tab_title);
                break;
            case 2:
                title = mContext.getString(R.string.outcall_tab_title);
                break;
            case 3:
                title = mContext.getString(R.string.favorite_tab_title);
                break;
            case 4:
                title = mContext.getString(R.string.edited_tab_title);
                break;
            default:
                break;
        }
        return title;
    }
}
