/*
 * Abstract RecyclerView adapter that owns the country list. addAll parses strings into Country
 * objects, getItem and getItemCount serve them, and subclasses supply ViewHolder creation and
 * binding. Stable ids are enabled, and each id comes from the Country object's hash code.
 */
package call.recorder.phone.recording.external.quicksidebarview;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义RecyclerView Adapter, 直接继承自RecyclerView.Adapter
 */
public abstract class CountryListAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    private ArrayList<Country> mCountryList = new ArrayList<>();

    public CountryListAdapter() {
        setHasStableIds(true);
    }

    public void addAll(List<String> list) {
        // Replaces rather than appends: the old entries are dropped first.
        mCountryList.clear();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Each line needs at least four '#' segments: 0 unicode, 1 first letter, 2 name, 3
                // code. For example "X#A#Name#99" gives unicode X, letter A, name Name and code
                // 99. split drops trailing empty segments, so "X#A#Name#" yields only three
                // segments and throws ArrayIndexOutOfBoundsException.
                String[] splits = list.get(i).split("#");
                Country country = new Country();
                country.setUnicode(splits[0]);
                country.setCountryName(splits[2]);
                country.setCountryCode(splits[3]);
                country.setFirstLetter(splits[1]);
                mCountryList.add(country);
            }

            notifyDataSetChanged();
        }
    }

    public void clear() {
        mCountryList.clear();
        notifyDataSetChanged();
    }

    public void remove(String object) {
        mCountryList.remove(object);
        notifyDataSetChanged();
    }

    public Country getItem(int position) {
        return mCountryList.get(position);
    }

    @Override public long getItemId(int position) {
        // Country does not override hashCode, so ids follow object identity, and entries rebuilt
        // by addAll get new ids.
        return getItem(position).hashCode();
    }

    @Override public int getItemCount() {
        return mCountryList.size();
    }
}
