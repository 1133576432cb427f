package call.recorder.phone.recording.external.quicksidebarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import call.recorder.phone.recording.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of index letters, centred vertically. Touching or dragging over it reports the letter
 * under the finger (with its index and the finger's y) and whether the finger is down.
 */
public class QuickSideBarView extends View {

    private OnQuickSideBarTouchListener mListener;
    private List<String> mLetters = new ArrayList<>();
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mTextColor;
    private int mTextColorChoose;
    private float mTextSize;
    private float mTextSizeChoose;
    private float mItemHeight;

    public QuickSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QuickSideBarView);
        mTextColor = a.getColor(R.styleable.QuickSideBarView_sidebarTextColor,
                getResources().getColor(R.color.quick_side_bar_text));
        mTextColorChoose = a.getColor(R.styleable.QuickSideBarView_sidebarTextColorChoose,
                getResources().getColor(R.color.quick_side_bar_text_choose));
        mTextSize = a.getDimension(R.styleable.QuickSideBarView_sidebarTextSize,
                getResources().getDimension(R.dimen.quick_side_bar_text_size));
        mTextSizeChoose = a.getDimension(R.styleable.QuickSideBarView_sidebarTextSizeChoose,
                getResources().getDimension(R.dimen.quick_side_bar_text_size_choose));
        mItemHeight = a.getDimension(R.styleable.QuickSideBarView_sidebarItemHeight,
                getResources().getDimension(R.dimen.quick_side_bar_item_height));
        a.recycle();
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnQuickSideBarTouchListener(OnQuickSideBarTouchListener listener) {
        mListener = listener;
    }

    public void setLetters(List<String> letters) {
        mLetters = letters;
        invalidate();
    }

    private float getItemStartY() {
        return (getHeight() - mLetters.size() * mItemHeight) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float startY = getItemStartY();
        for (int i = 0; i < mLetters.size(); i++) {
            boolean chosen = i == mChoose;
            mPaint.setColor(chosen ? mTextColorChoose : mTextColor);
            mPaint.setTextSize(chosen ? mTextSizeChoose : mTextSize);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float baseline = startY + mItemHeight * i + (mItemHeight - fm.ascent - fm.descent) / 2;
            canvas.drawText(mLetters.get(i), getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        int index = (int) Math.floor((y - getItemStartY()) / mItemHeight);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != mChoose && index >= 0 && index < mLetters.size()) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onLetterChanged(mLetters.get(index), index, y);
                    }
                    invalidate();
                }
                if (mListener != null) {
                    mListener.onLetterTouching(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                if (mListener != null) {
                    mListener.onLetterTouching(false);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
