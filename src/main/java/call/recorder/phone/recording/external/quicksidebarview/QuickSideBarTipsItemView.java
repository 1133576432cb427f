package call.recorder.phone.recording.external.quicksidebarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import call.recorder.phone.recording.R;

/**
 * The bubble that shows the letter being touched on the side bar: a filled circle with the letter
 * in its middle, as tall as it is wide.
 */
public class QuickSideBarTipsItemView extends View {

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";

    public QuickSideBarTipsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QuickSideBarTipsView);
        mBackgroundPaint.setColor(a.getColor(R.styleable.QuickSideBarTipsView_sidebarBackgroundColor,
                getResources().getColor(R.color.quick_side_bar_tips_background)));
        mTextPaint.setColor(a.getColor(R.styleable.QuickSideBarTipsView_sidebarTextColor,
                getResources().getColor(R.color.quick_side_bar_tips_text)));
        mTextPaint.setTextSize(a.getDimension(R.styleable.QuickSideBarTipsView_sidebarTextSize,
                getResources().getDimension(R.dimen.quick_side_bar_tips_text_size)));
        a.recycle();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mBackgroundPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        canvas.drawText(mText, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, mTextPaint);
    }
}
