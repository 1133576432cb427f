// Stand-in for MonetPreferences (AppMonet SDK internal; not served).
package com.monet.bidder;

interface MonetPreferences {
    void put(String key, String value);
}
