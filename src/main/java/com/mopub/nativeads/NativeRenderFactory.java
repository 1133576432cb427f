package com.mopub.nativeads;

/**
 * Makes the renderers that MoPubNativeAdLoader registers by kind rather than by class.
 */
public class NativeRenderFactory {

    public enum ENUM_RENDER {
        /**
         * Facebook native ad with media.
         */
        FAN_MEDIA,
        /**
         * Facebook static native banner.
         */
        FAN_ST
    }

    private static final NativeRenderFactory sFactory = new NativeRenderFactory();

    public static NativeRenderFactory getFactory() {
        return sFactory;
    }

    public MoPubAdRenderer getRender(ENUM_RENDER type, ViewBinder viewBinder) {
        switch (type) {
            case FAN_MEDIA:
                return new FacebookAdRenderer(viewBinder);
            case FAN_ST:
            default:
                return new FacebookBannerAdRenderer(viewBinder);
        }
    }
}
