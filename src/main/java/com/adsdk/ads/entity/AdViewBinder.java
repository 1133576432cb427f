/*
 * Holds, in final fields fixed at construction, a layout resource id and the view ids for each
 * native ad part: main image, icon, title, body, call to action and ad choice.
 */
package com.adsdk.ads.entity;

import android.support.annotation.NonNull;

public class AdViewBinder {
    public final int layoutId;

    public final int titleId;
    public final int bodyId;
    public final int callToActionId;
    public final int mainImageId;
    public final int iconImageId;
    public final int adChoiceId;

    /**
     * Argument order differs from field order: main image and icon come before title, body and
     * call to action, so callers must pass ids in this order.
     */
    public AdViewBinder(@NonNull int layoutId,
                        @NonNull int mainImageId,
                        @NonNull int iconImageId,
                        @NonNull int titleId,
                        @NonNull int bodyId,
                        @NonNull int callToActionId,
                        @NonNull int adChoiceId){
        this.layoutId = layoutId;
        this.titleId = titleId;
        this.bodyId = bodyId;
        this.callToActionId = callToActionId;
        this.mainImageId = mainImageId;
        this.iconImageId = iconImageId;
        this.adChoiceId = adChoiceId;

    }
}
