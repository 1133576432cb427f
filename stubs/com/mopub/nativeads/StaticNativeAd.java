// Stand-in for com.mopub.nativeads.StaticNativeAd (MoPub SDK 5.x, not served): no asset is set,
// since no static native ad is ever loaded here.
package com.mopub.nativeads;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public abstract class StaticNativeAd extends BaseNativeAd {
    private final Map<String, Object> mExtras = new HashMap<>();

    public String getTitle() {
        return null;
    }

    public String getText() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public String getMainImageUrl() {
        return null;
    }

    public String getIconImageUrl() {
        return null;
    }

    public String getPrivacyInformationIconImageUrl() {
        return null;
    }

    public String getPrivacyInformationIconClickThroughUrl() {
        return null;
    }

    public final void addExtra(String key, Object value) {
        mExtras.put(key, value);
    }

    public final Map<String, Object> getExtras() {
        return new HashMap<>(mExtras);
    }

    @Override
    public void prepare(View view) {
    }

    @Override
    public void clear(View view) {
    }

    @Override
    public void destroy() {
    }
}
