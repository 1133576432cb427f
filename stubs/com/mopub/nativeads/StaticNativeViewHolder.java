// Stand-in for com.mopub.nativeads.StaticNativeViewHolder (MoPub SDK 5.x fork, not served); the
// fork adds actionView, bound through the ViewBinder extra "action_view".
package com.mopub.nativeads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class StaticNativeViewHolder {
    View mainView;
    TextView titleView;
    TextView textView;
    TextView callToActionView;
    TextView actionView;
    ImageView mainImageView;
    ImageView iconImageView;
    ImageView privacyInformationIconImageView;

    static StaticNativeViewHolder fromViewBinder(View view, ViewBinder viewBinder) {
        StaticNativeViewHolder holder = new StaticNativeViewHolder();
        holder.mainView = view;
        holder.titleView = view.findViewById(viewBinder.titleId);
        holder.textView = view.findViewById(viewBinder.textId);
        holder.callToActionView = view.findViewById(viewBinder.callToActionId);
        holder.mainImageView = view.findViewById(viewBinder.mainImageId);
        holder.iconImageView = view.findViewById(viewBinder.iconImageId);
        holder.privacyInformationIconImageView = view.findViewById(viewBinder.privacyInformationIconImageId);
        Integer actionId = viewBinder.extras.get("action_view");
        if (actionId != null && actionId != 0) {
            holder.actionView = view.findViewById(actionId);
        }
        return holder;
    }
}
