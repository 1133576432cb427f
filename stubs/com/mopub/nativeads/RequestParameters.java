// Stand-in for com.mopub.nativeads.RequestParameters (MoPub SDK 5.x, not served).
package com.mopub.nativeads;

public class RequestParameters {
    private RequestParameters() {
    }

    public static final class Builder {
        public Builder keywords(String keywords) {
            return this;
        }

        public Builder userDataKeywords(String userDataKeywords) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
