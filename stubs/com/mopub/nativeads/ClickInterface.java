// Stand-in for com.mopub.nativeads.ClickInterface (MoPub SDK 5.x, not served).
package com.mopub.nativeads;

import android.view.View;

interface ClickInterface {
    void handleClick(View view);
}
