/*
 * Turns json strings into the config beans, leaving any field whose key is absent at the bean's
 * constructor default. Every method returns null for a null or empty string, and malformed text
 * also yields null because the JSONObject constructor throws before any bean or list exists. The
 * list parsers unwrap an entities array and hand each element, re-serialized with toString, to the
 * single-object parser, so both levels share one parsing path. JSONException is printed and
 * swallowed, never passed to the caller.
 */
package com.adsdk.ads.utils;

import android.text.TextUtils;

import com.adsdk.ads.config.ChannelAdPolicyData;
import com.adsdk.ads.config.ChannelConfig;
import com.adsdk.ads.config.ChannelTimeConfig;
import com.adsdk.ads.config.NativeClickConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * it parse some json to bean
 */

public class AdParser {

    /**
     * A type error on a later field still returns the partly filled bean, e.g.
     * {"key":"a","gp":"x"} yields key a with all flags false.
     */
    public static ChannelConfig parseChannelConfig(String json) {
        ChannelConfig channelConfig = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                {
                    // Built only after the text parsed, so {} returns a bean with a null key and
                    // all flags false rather than null.
                    channelConfig = new ChannelConfig();

                    // The first present of key, demand, id wins; {"demand":"d","id":"i"} gives key
                    // d.
                    if (jsonObject.has("key")) {
                        channelConfig.key = jsonObject.getString("key");
                    } else if (jsonObject.has("demand")) {
                        channelConfig.key = jsonObject.getString("demand");
                    } else if (jsonObject.has("id")) {
                        channelConfig.key = jsonObject.getString("id");
                    }

                    // Each flag is read only when present, so a missing flag stays false.
                    if (jsonObject.has("gp"))
                        channelConfig.gp = jsonObject.getBoolean("gp");

                    if (jsonObject.has("ad"))
                        channelConfig.ad = jsonObject.getBoolean("ad");

                    if (jsonObject.has("thr"))
                        channelConfig.thr = jsonObject.getBoolean("thr");

                    if (jsonObject.has("app"))
                        channelConfig.app = jsonObject.getBoolean("app");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return channelConfig;
    }

    /**
     * Unlike parseChannelConfig there is no demand or id fallback for the key; {"key":"k","gp":60}
     * gives gp 60 while ad, app and thr stay 120.
     */
    public static ChannelTimeConfig parseChannelTimeConfig(String json) {
        ChannelTimeConfig channelTimeConfig = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                {
                    channelTimeConfig = new ChannelTimeConfig();

                    if (jsonObject.has("key"))
                        channelTimeConfig.key = jsonObject.getString("key");

                    // getInt truncates a fractional number, so 60.9 is stored as 60.
                    if (jsonObject.has("gp"))
                        channelTimeConfig.gp = jsonObject.getInt("gp");

                    if (jsonObject.has("ad"))
                        channelTimeConfig.ad = jsonObject.getInt("ad");

                    if (jsonObject.has("thr"))
                        channelTimeConfig.thr = jsonObject.getInt("thr");

                    if (jsonObject.has("app"))
                        channelTimeConfig.app = jsonObject.getInt("app");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return channelTimeConfig;
    }

    /**
     * Returns null when entities is absent and an empty list when the array is empty; an element
     * that is not an object throws and ends the loop, keeping the items already added.
     */
    public static List<NativeClickConfig> parseNativeClickConfigList(String json) {
        List<NativeClickConfig> configList = null;

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                if (jsonObject.has("entities")) {
                    configList = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("entities");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        NativeClickConfig config = parseNativeClickConfig(jsonArray.getJSONObject(i).toString());
                        if (config != null) {
                            configList.add(config);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return configList;
    }

    /**
     * Missing flags stay true, so {"id":"u","title_enable":false} leaves only the title
     * unclickable.
     */
    public static NativeClickConfig parseNativeClickConfig(String json) {
        NativeClickConfig nativeClickConfig = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                {
                    nativeClickConfig = new NativeClickConfig();

                    if (jsonObject.has("id"))
                        nativeClickConfig.id = jsonObject.getString("id");

                    if (jsonObject.has("title_enable"))
                        nativeClickConfig.title_enable = jsonObject.getBoolean("title_enable");

                    if (jsonObject.has("description_enable"))
                        nativeClickConfig.description_enable = jsonObject.getBoolean("description_enable");

                    if (jsonObject.has("icon_image_enable"))
                        nativeClickConfig.icon_image_enable = jsonObject.getBoolean("icon_image_enable");

                    if (jsonObject.has("main_image_enable"))
                        nativeClickConfig.main_image_enable = jsonObject.getBoolean("main_image_enable");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return nativeClickConfig;
    }

    /**
     * Each result is added without a null check, so an element lacking id puts null at its
     * position; a non-object element ends the loop with earlier items kept.
     */
    public static List<ChannelAdPolicyData> parseAdPolicyList(String json) {
        List<ChannelAdPolicyData> policyDataList = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("entities")) {
                    policyDataList = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("entities");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        policyDataList.add(parseAdPolicyData(jsonArray.getJSONObject(i).toString()));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return policyDataList;
    }

    /**
     * An object without id returns null even when it has entities; without entities the entities
     * field stays null.
     */
    public static ChannelAdPolicyData parseAdPolicyData(String json) {
        ChannelAdPolicyData channelAdPolicyData = null;

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("id")) {
                    channelAdPolicyData = new ChannelAdPolicyData();
                    channelAdPolicyData.id = jsonObject.getString("id");

                    if (jsonObject.has("entities")) {
                        List<ChannelConfig> channelConfigList = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("entities");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            // Each entity goes through parseChannelConfig, so its key fallback and
                            // partial-bean rules apply per element.
                            channelConfigList.add(parseChannelConfig(jsonArray.getJSONObject(j).toString()));
                        }
                        channelAdPolicyData.entities = channelConfigList;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return channelAdPolicyData;
    }

}
