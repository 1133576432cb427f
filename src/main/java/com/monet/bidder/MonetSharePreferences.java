/*
 * Stores preference strings in the app-private SharedPreferences file "AppMonetBidder"; any
 * failure while writing is logged as a warning instead of thrown.
 */
package com.monet.bidder;

import android.content.Context;
import android.content.SharedPreferences;

class MonetSharePreferences implements MonetPreferences {
    private static final MonetLogger logger = new MonetLogger("");

    private final SharedPreferences prefs;

    @Override
    public void put(String key, String value) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            // apply updates the in-memory values at once and writes to disk in the background, so
            // put doesn't block the caller.
            editor.apply();
        } catch (Exception ignored) {
            logger.log(android.util.Log.WARN, new String[]{});
        }
    }

    MonetSharePreferences(Context context) {
        prefs = context.getSharedPreferences("AppMonetBidder", Context.MODE_PRIVATE);
    }
}
