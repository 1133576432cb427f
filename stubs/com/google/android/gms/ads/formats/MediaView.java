// Stand-in for com.google.android.gms.ads.formats.MediaView (Google Mobile Ads 17, not served).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
