// Stand-in for com.amazon.device.ads.MRAIDPolicy (Amazon Publisher Services, not served).
package com.amazon.device.ads;

public enum MRAIDPolicy {
    MOPUB
}
