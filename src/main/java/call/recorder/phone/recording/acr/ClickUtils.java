/*
 * Installs a touch listener that separates a tap from a long press with a delayed runnable on the
 * caller's handler. Press posts the runnable after delay ms, and moving too far, releasing or
 * cancelling removes it. The runnable and the listener share a one-element flag, so a release
 * after a long press fires no click.
 */
package call.recorder.phone.recording.acr;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class ClickUtils {
    public static void setClick(Handler handler, final View view, final View.OnClickListener clickListener , final View.OnLongClickListener longClickListener,final long delay) {
        // An array is used so the anonymous listener and runnable can both write the flag that
        // setClick captures.
        final boolean[] longPressed = new boolean[1];
        view.setOnTouchListener(new View.OnTouchListener() {
            // touch 区域
            private int TOUCH_MAX = 50;
            private int mLastMotionX, mLastMotionY;

            Runnable longPressRunnable = new Runnable() {
                public void run() {
                    // With no long-click listener the flag stays false, so releasing after the
                    // delay still counts as a click.
                    if (longClickListener != null) {
                        longPressed[0] = true;
                        longClickListener.onLongClick(view);
                    }
                }
            };

            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        longPressed[0] = false;
                        // Any runnable left from an earlier press is removed, so only one long
                        // press can be pending at a time.
                        handler.removeCallbacks(longPressRunnable);
                        mLastMotionX = x;
                        mLastMotionY = y;
                        handler.postDelayed(longPressRunnable, delay);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 若手指 在 区域（可微动）内 不算 移动事件，不取消长按
                        final boolean moveOutOfRegion = Math.abs(mLastMotionX - x) > TOUCH_MAX ||
                                Math.abs(mLastMotionY - y) > TOUCH_MAX;
                        if (moveOutOfRegion) {
                            handler.removeCallbacks(longPressRunnable);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.removeCallbacks(longPressRunnable);
                        // Moving out of the region only cancels the long press; a release
                        // afterwards still triggers the click.
                        if(!longPressed[0] && clickListener!=null) {
                            clickListener.onClick(v);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        handler.removeCallbacks(longPressRunnable);
                        break;
                }
                // Every event is consumed, so the view's own click and long-click handling never
                // runs once this listener is set.
                return true;
            }
        });
    }
}
