package call.recorder.phone.recording.view;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a PinnedHeaderListView: sections come from the indexer set with setSectionIndexer,
 * and getFilter narrows the rows to those doFilter accepts. While a filter is applied the
 * sections no longer match the rows, so section headers are hidden.
 */
public abstract class SearchablePinnedHeaderListViewAdapter<T> extends BaseAdapter
        implements AbsListView.OnScrollListener, SectionIndexer, Filterable {

    private SectionIndexer mSectionIndexer;
    private ArrayList<T> mFilteredList;
    private int mPinnedHeaderBackgroundColor = Color.WHITE;
    private int mPinnedHeaderTextColor = Color.BLACK;
    protected boolean mShowSectionHeaders = true;

    public abstract CharSequence getSectionTitle(int sectionIndex);

    public abstract boolean doFilter(T item, CharSequence constraint);

    public abstract ArrayList<T> getOriginalList();

    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        mSectionIndexer = sectionIndexer;
    }

    public void setPinnedHeaderBackgroundColor(int color) {
        mPinnedHeaderBackgroundColor = color;
    }

    public void setPinnedHeaderTextColor(int color) {
        mPinnedHeaderTextColor = color;
    }

    private List<T> getShownList() {
        return mFilteredList != null ? mFilteredList : getOriginalList();
    }

    @Override
    public int getCount() {
        List<T> list = getShownList();
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return getShownList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object[] getSections() {
        return mSectionIndexer == null ? new Object[0] : mSectionIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return mSectionIndexer == null ? -1 : mSectionIndexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return mSectionIndexer == null ? -1 : mSectionIndexer.getSectionForPosition(position);
    }

    /**
     * The section of the first visible row, or -1 when no header should be pinned.
     */
    int getPinnedHeaderSection(int position) {
        return mShowSectionHeaders ? getSectionForPosition(position) : -1;
    }

    void configurePinnedHeader(View header, int section) {
        if (header instanceof TextView) {
            ((TextView) header).setText(getSectionTitle(section));
            ((TextView) header).setTextColor(mPinnedHeaderTextColor);
        }
        header.setBackgroundColor(mPinnedHeaderBackgroundColor);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    /**
     * An empty constraint shows the original list again.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<T> result = new ArrayList<>();
                List<T> original = getOriginalList();
                if (original != null) {
                    for (T item : original) {
                        if (doFilter(item, constraint)) {
                            result.add(item);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                boolean empty = TextUtils.isEmpty(constraint);
                mFilteredList = empty ? null : (ArrayList<T>) results.values;
                mShowSectionHeaders = empty;
                notifyDataSetChanged();
            }
        };
    }
}
