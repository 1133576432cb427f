/*
 * Wraps a list of ChannelAdPolicyData under one entities field.
 */
package com.adsdk.ads.config;

import java.util.List;

public class ChannelPolicyData {

    public List<ChannelAdPolicyData> entities;
}
