// Stand-in for DeviceUtil (AppMonet SDK internal, renamed to com.solberen.bidder; not served): no
// device description is collected.
package com.solberen.bidder;

import java.util.Map;

class DeviceUtil {
    static String getDeviceInfo(Map<String, String> headers) {
        return "";
    }
}
