/*
 * Holds a key and four flags, false unless parsed json sets them, from which ChannelUtils picks
 * one by audience type.
 */
package com.adsdk.ads.config;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelConfig {

    public String key;
    public boolean gp;
    public boolean ad;
    public boolean app;
    public boolean thr;

    public ChannelConfig() {
        gp = false;
        ad = false;
        app = false;
        thr = false;
    }

    /**
     * Serializes the config to the json form read by AdParser.parseChannelConfig.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Writes the key under key even if it was parsed from demand or id, so reparsing keeps
            // it.
            jsonObject.put("key", key);
            jsonObject.put("gp", gp);
            jsonObject.put("ad", ad);
            jsonObject.put("app", app);
            jsonObject.put("thr", thr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
