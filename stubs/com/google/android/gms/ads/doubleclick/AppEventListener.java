// Stand-in for com.google.android.gms.ads.doubleclick.AppEventListener (Google Mobile Ads 17, not served).
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {
    void onAppEvent(String name, String data);
}
