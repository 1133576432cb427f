// Stand-in for DeviceUtil (AppMonet SDK internal; not served): no
// device description is collected.
package com.monet.bidder;

import java.util.Map;

class DeviceUtil {
    static String getDeviceInfo(Map<String, String> headers) {
        return "";
    }
}
