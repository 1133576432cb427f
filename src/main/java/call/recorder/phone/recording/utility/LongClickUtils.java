package call.recorder.phone.recording.utility;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class LongClickUtils {

    /**
     * Calls the listener once the view has been held for holdMillis without the finger moving
     * away. Ordinary clicks on the view still work.
     */
    public static void setLongClick(final Handler handler, final View view, final long holdMillis,
                                    final View.OnLongClickListener listener) {
        final int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        final Runnable longClick = new Runnable() {
            @Override
            public void run() {
                listener.onLongClick(view);
            }
        };
        view.setOnTouchListener(new View.OnTouchListener() {
            private float mDownX;
            private float mDownY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getX();
                        mDownY = event.getY();
                        handler.removeCallbacks(longClick);
                        handler.postDelayed(longClick, holdMillis);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(event.getX() - mDownX) > touchSlop
                                || Math.abs(event.getY() - mDownY) > touchSlop) {
                            handler.removeCallbacks(longClick);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        handler.removeCallbacks(longClick);
                        break;
                }
                return false;
            }
        });
    }
}
