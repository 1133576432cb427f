package call.recorder.phone.recording.view.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import se.emilsjolander.stickylistheaders.WrapperView;

/**
 * The served se.emilsjolander:stickylistheaders list. The library wraps each row in a WrapperView;
 * here the clicked view and getListChildAt hand back the adapter's own row view, so its tag is the
 * row's ViewHolder.
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, unwrap(view), position, id);
            }
        });
    }

    @Override
    public View getListChildAt(int index) {
        return unwrap(super.getListChildAt(index));
    }

    private static View unwrap(View view) {
        return view instanceof WrapperView ? ((WrapperView) view).getItem() : view;
    }
}
