// Stand-in for com.mopub.nativeads.NativeRendererHelper (MoPub SDK 5.x, not served): text is set,
// images are not fetched (no network).
package com.mopub.nativeads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

class NativeRendererHelper {
    static void addTextView(TextView textView, String contents) {
        if (textView != null) {
            textView.setText(contents != null ? contents : "");
        }
    }

    static void addPrivacyInformationIcon(ImageView privacyIcon, String imageUrl, String clickThroughUrl) {
    }

    static void updateExtras(View mainView, Map<String, Integer> extrasIds, Map<String, Object> extras) {
        if (mainView == null) {
            return;
        }
        for (Map.Entry<String, Integer> e : extrasIds.entrySet()) {
            View view = mainView.findViewById(e.getValue());
            Object content = extras.get(e.getKey());
            if (view instanceof TextView && content instanceof String) {
                ((TextView) view).setText((String) content);
            }
        }
    }
}
