// Stand-in for com.twilio.voice.ConnectOptions (Twilio Voice SDK; its native library can't load on
// the JVM).
package com.twilio.voice;

import java.util.HashMap;
import java.util.Map;

public class ConnectOptions {
    final String accessToken;
    final Map<String, String> params;

    private ConnectOptions(Builder builder) {
        accessToken = builder.mAccessToken;
        params = builder.mParams;
    }

    public static class Builder {
        private final String mAccessToken;
        private Map<String, String> mParams = new HashMap<>();

        public Builder(String accessToken) {
            mAccessToken = accessToken;
        }

        public Builder params(Map<String, String> params) {
            mParams = new HashMap<>(params);
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
