package call.recorder.phone.recording.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the title of the first visible row's section pinned at its top. The
 * adapter is a SearchablePinnedHeaderListViewAdapter set as the scroll listener too; when the next
 * section's first row reaches the top it pushes the pinned header up.
 */
public class PinnedHeaderListView extends ListView {

    private View mHeaderView;
    private boolean mHeaderVisible;
    private boolean mEnableHeaderTransparencyChanges = true;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        // The pinned header is drawn over the rows, so the fading edge would show through it.
        if (view != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    public void setEnableHeaderTransparencyChanges(boolean enable) {
        mEnableHeaderTransparencyChanges = enable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    void configureHeaderView(int position) {
        ListAdapter adapter = getAdapter();
        if (mHeaderView == null || !(adapter instanceof SearchablePinnedHeaderListViewAdapter)) {
            return;
        }
        SearchablePinnedHeaderListViewAdapter<?> pinnedAdapter = (SearchablePinnedHeaderListViewAdapter<?>) adapter;
        int section = pinnedAdapter.getPinnedHeaderSection(position);
        mHeaderVisible = section >= 0;
        if (mHeaderVisible) {
            pinnedAdapter.configurePinnedHeader(mHeaderView, section);
            int height = mHeaderView.getMeasuredHeight();
            int top = 0;
            View firstRow = getChildAt(0);
            // The last row of a section pushes the header up by the part of it that has scrolled
            // away.
            if (firstRow != null && pinnedAdapter.getPositionForSection(section + 1) == position + 1
                    && firstRow.getBottom() < height) {
                top = firstRow.getBottom() - height;
            }
            if (mHeaderView.getTop() != top) {
                mHeaderView.layout(0, top, mHeaderView.getMeasuredWidth(), top + height);
            }
            if (mEnableHeaderTransparencyChanges && height > 0) {
                mHeaderView.setAlpha((float) (height + top) / height);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderView != null && mHeaderVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
