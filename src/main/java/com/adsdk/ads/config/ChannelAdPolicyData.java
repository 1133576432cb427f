/*
 * Pairs an id with the ChannelConfig list parsed from its entities.
 */
package com.adsdk.ads.config;

import java.util.List;

public class ChannelAdPolicyData {

    public String id;
    public List<ChannelConfig> entities;
}
