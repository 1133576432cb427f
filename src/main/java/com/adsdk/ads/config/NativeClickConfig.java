/*
 * Holds an id and four clickability flags for native ad parts, all true unless parsed json sets
 * them false.
 */
package com.adsdk.ads.config;

public class NativeClickConfig {

    public String id;
    public boolean title_enable;
    public boolean description_enable;
    public boolean main_image_enable;
    public boolean icon_image_enable;

    public NativeClickConfig() {
        title_enable = true;
        description_enable = true;
        main_image_enable = true;
        icon_image_enable = true;
    }
}
