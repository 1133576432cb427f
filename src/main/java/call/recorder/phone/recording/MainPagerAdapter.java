package call.recorder.phone.recording;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * Tab pager over a caller-supplied fragment list; tabTitles and imageResId are indexed by the same
 * position, so each must be at least as long as the list.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private LinkedList<Fragment> fragments = null;
    private String[] tabTitles;
    private int[] imageResId;
    private Context mContext;

    public MainPagerAdapter(Context mContext, FragmentManager fm, LinkedList<Fragment> list, String[] tabTitles,int[] imageResid) {
        super(fm);
        this.mContext = mContext;
        // A null list gives an empty pager instead of failing in getCount.
        if (list == null) {
            fragments = new LinkedList<Fragment>();
        } else {
            // The caller's list is used as-is, so later changes to it change the pages;
            // notifyDataSetChanged is needed afterward.
            fragments = list;
        }
        this.tabTitles = tabTitles;
        this.imageResId = imageResid;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    public View getTabView(int position) {
        View view = null;
        // An empty icon array switches every tab to the text-only layout; a non-empty one must
        // have an entry for each position.
        if (imageResId.length != 0) {
            view = LayoutInflater.from(mContext).inflate(R.layout.indicator_item_layout, null);
            ((ImageView) view.findViewById(R.id.iv_indicator_item)).setImageResource(imageResId[position]);
            view.findViewById(R.id.iv_indicator_red_pot);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.record_indicator_item_layout, null);
        }
        ((TextView) view.findViewById(R.id.tv_indicator_item)).setText(tabTitles[position]);
        return view;
    }

}
