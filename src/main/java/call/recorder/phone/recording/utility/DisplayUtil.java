package call.recorder.phone.recording.utility;

import android.content.Context;

public class DisplayUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (AppUtil.convertDpToPixel(dp, context) + 0.5f);
    }
}
