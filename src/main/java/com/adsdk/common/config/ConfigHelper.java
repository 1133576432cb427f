/*
 * Contract for a config source: checking key support, reading typed values and refreshing
 * everything.
 */
package com.adsdk.common.config;

import java.util.Map;

interface ConfigHelper {
     enum RequestType {r_string, r_long, r_boolean, r_double, r_byte, r_object}
    boolean isSupported(String key);
    void addRequestParams(Map<String, Object> requestParams);
    void updateAllConfig();
    Object getValue(String key, RequestType type);
}
