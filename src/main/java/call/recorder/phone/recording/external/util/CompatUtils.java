package call.recorder.phone.recording.external.util;

import android.graphics.drawable.Drawable;
import android.view.View;

public class CompatUtils {

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }
}
