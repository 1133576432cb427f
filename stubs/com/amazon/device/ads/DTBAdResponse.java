// Stand-in for com.amazon.device.ads.DTBAdResponse (Amazon Publisher Services, not served); none is
// ever returned here.
package com.amazon.device.ads;

public class DTBAdResponse {
    private DTBAdResponse() {
    }

    public String getMoPubKeywords() {
        return "";
    }
}
