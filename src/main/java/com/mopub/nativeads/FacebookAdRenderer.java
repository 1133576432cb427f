package com.mopub.nativeads;

/**
 * Facebook native renderer taking a plain ViewBinder. It draws Facebook native ads the way
 * FacebookBannerAdRenderer does, and shares its FacebookNativeViewHolder (used by
 * FacebookMrecRenderer).
 */
public class FacebookAdRenderer extends FacebookBannerAdRenderer {

    public FacebookAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }
}
