// Stand-in for MonetPreferences (AppMonet SDK internal, renamed to com.solberen.bidder; not served).
package com.solberen.bidder;

interface MonetPreferences {
    void put(String key, String value);
}
