/*
 * Holds a key and four integer values, each 120 unless parsed json overrides it.
 */
package com.adsdk.ads.config;

public class ChannelTimeConfig {

    public String key;
    public int gp;
    public int ad;
    public int app;
    public int thr;

    public ChannelTimeConfig() {
        gp = 120;
        ad = 120;
        app = 120;
        thr = 120;
    }
}
