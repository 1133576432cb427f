// Stand-in for com.mopub.nativeads.ViewBinder (MoPub SDK 5.x fork, not served); the fork adds the
// per-view clickable flags.
package com.mopub.nativeads;

import java.util.HashMap;
import java.util.Map;

public class ViewBinder {
    final int layoutId;
    final int mainImageId;
    final int iconImageId;
    final int titleId;
    final int textId;
    final int callToActionId;
    final int privacyInformationIconImageId;
    final Map<String, Integer> extras;
    final boolean isMainImageClickable;
    final boolean isIconImageClickable;
    final boolean isTitleClickable;
    final boolean isTextClickable;
    final boolean isCtaClickable;

    private ViewBinder(Builder b) {
        layoutId = b.layoutId;
        mainImageId = b.mainImageId;
        iconImageId = b.iconImageId;
        titleId = b.titleId;
        textId = b.textId;
        callToActionId = b.callToActionId;
        privacyInformationIconImageId = b.privacyInformationIconImageId;
        extras = b.extras;
        isMainImageClickable = b.mainImageClickable;
        isIconImageClickable = b.iconImageClickable;
        isTitleClickable = b.titleClickable;
        isTextClickable = b.textClickable;
        isCtaClickable = b.ctaClickable;
    }

    public static final class Builder {
        private final int layoutId;
        private int mainImageId;
        private int iconImageId;
        private int titleId;
        private int textId;
        private int callToActionId;
        private int privacyInformationIconImageId;
        private final Map<String, Integer> extras = new HashMap<>();
        private boolean mainImageClickable = true;
        private boolean iconImageClickable = true;
        private boolean titleClickable = true;
        private boolean textClickable = true;
        private boolean ctaClickable = true;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public final Builder mainImageId(int id) {
            mainImageId = id;
            return this;
        }

        public final Builder iconImageId(int id) {
            iconImageId = id;
            return this;
        }

        public final Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public final Builder textId(int id) {
            textId = id;
            return this;
        }

        public final Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public final Builder privacyInformationIconImageId(int id) {
            privacyInformationIconImageId = id;
            return this;
        }

        public final Builder addExtra(String key, int id) {
            extras.put(key, id);
            return this;
        }

        public final Builder setMainImageClickable(boolean clickable) {
            mainImageClickable = clickable;
            return this;
        }

        public final Builder setIconImageClickable(boolean clickable) {
            iconImageClickable = clickable;
            return this;
        }

        public final Builder setTitleClickable(boolean clickable) {
            titleClickable = clickable;
            return this;
        }

        public final Builder setTextClickable(boolean clickable) {
            textClickable = clickable;
            return this;
        }

        public final Builder setCtaClickable(boolean clickable) {
            ctaClickable = clickable;
            return this;
        }

        public final ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
