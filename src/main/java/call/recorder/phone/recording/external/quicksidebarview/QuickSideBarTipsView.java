/*
 * Container that holds a single QuickSideBarTipsItemView and moves it vertically to follow a y
 * coordinate. init adds the item at full width and wrapped height. setText updates the item's text
 * and recomputes its top margin from y and this view's own width.
 */
package call.recorder.phone.recording.external.quicksidebarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class QuickSideBarTipsView extends RelativeLayout {
    private QuickSideBarTipsItemView mTipsView;

    public QuickSideBarTipsView(Context context) {
        this(context, null);
    }

    public QuickSideBarTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickSideBarTipsView(Context context, AttributeSet attrs,
        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mTipsView = new QuickSideBarTipsItemView(context, attrs);
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT constants.
        LayoutParams params = new LayoutParams(-1, -2);
        addView(mTipsView, params);
    }

    /**
     * Set text.
     */
    public void setText(String text, int choosePosition, float y) {

        mTipsView.setText(text);
        LayoutParams layoutParams = (LayoutParams) mTipsView.getLayoutParams();
        // Shifts up from y by width / 2.8. For width 280 and y 500, the margin is 500 - 100 = 400.
        // The cast truncates toward zero, and before layout getWidth() is 0, so the margin is then
        // just y.
        layoutParams.topMargin = (int) (y - (getWidth() / 2.8));
        mTipsView.setLayoutParams(layoutParams);
    }
}
