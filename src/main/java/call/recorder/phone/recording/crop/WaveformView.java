package call.recorder.phone.recording.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import call.recorder.phone.recording.R;

/**
 * Draws a recording's frame gains (SoundFile.getFrameGains) as vertical bars, the selected frames
 * in the accent colour.
 */
public class WaveformView extends View {
    private final Paint mSelectedPaint = new Paint();
    private final Paint mUnselectedPaint = new Paint();
    private int[] mGains;
    private int mMaxGain;
    private int mSelectionStart, mSelectionEnd;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelectedPaint.setColor(getResources().getColor(R.color.waveform_selected));
        mUnselectedPaint.setColor(getResources().getColor(R.color.waveform_unselected));
    }

    public void setGains(int[] gains) {
        mGains = gains;
        mMaxGain = 1;
        for (int gain : gains) {
            mMaxGain = Math.max(mMaxGain, gain);
        }
        invalidate();
    }

    /**
     * Frames start (inclusive) to end (exclusive).
     */
    public void setSelection(int start, int end) {
        mSelectionStart = start;
        mSelectionEnd = end;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mGains == null || mGains.length == 0) {
            return;
        }
        int width = getWidth();
        float center = getHeight() / 2f;
        for (int x = 0; x < width; x++) {
            int frame = (int) ((long) x * mGains.length / width);
            float half = center * mGains[frame] / mMaxGain;
            boolean selected = frame >= mSelectionStart && frame < mSelectionEnd;
            canvas.drawLine(x, center - half, x, center + half, selected ? mSelectedPaint : mUnselectedPaint);
        }
    }
}
