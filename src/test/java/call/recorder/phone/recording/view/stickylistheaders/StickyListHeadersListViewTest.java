package call.recorder.phone.recording.view.stickylistheaders;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StickyListHeadersListViewTest {

    /**
     * Callers take the clicked view's and getListChildAt's tag as their row ViewHolder.
     */
    @Test
    public void rowsComeUnwrappedWithTheirTags() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickyListHeadersListView list = new StickyListHeadersListView(activity, null);
        activity.setContentView(list);
        list.setAdapter(new RowAdapter());
        final Object[] clickedTag = {null};
        list.setOnItemClickListener((parent, view, position, id) -> clickedTag[0] = view.getTag());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals("holder 1", list.getListChildAt(1).getTag());
        ListView wrapped = list.getWrappedList();
        wrapped.performItemClick(wrapped.getChildAt(2), 2, 2);
        assertEquals("holder 2", clickedTag[0]);
    }

    private static class RowAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = new TextView(parent.getContext());
            row.setText("row " + position);
            row.setTag("holder " + position);
            return row;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            return new TextView(parent.getContext());
        }

        @Override
        public long getHeaderId(int position) {
            return 0;
        }
    }
}
