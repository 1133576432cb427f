package call.recorder.phone.recording.utility;

import android.graphics.Point;

/**
 * Where the user last touched before placing a call, handed to the in-call screen; (0,0) means
 * no point was recorded.
 */
public class TouchPointManager {

    private static final TouchPointManager sInstance = new TouchPointManager();

    private final Point mPoint = new Point();

    public static TouchPointManager getInstance() {
        return sInstance;
    }

    public Point getPoint() {
        return mPoint;
    }
}
