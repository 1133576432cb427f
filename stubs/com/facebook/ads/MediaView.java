// Stand-in for com.facebook.ads.MediaView (Facebook Audience Network 5.x, not served).
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {
    public MediaView(Context context) {
        super(context);
    }
}
