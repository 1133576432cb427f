// Stand-in for AppMonetConfiguration (AppMonet wrapper SDK 3.3.0;
// not served). coreFlag is read by the wrapper's start; it carries disableBannerListener (inferred).
package com.monet.bidder;

public class AppMonetConfiguration {
    String applicationId;
    boolean coreFlag;

    private AppMonetConfiguration(Builder builder) {
        applicationId = builder.applicationId;
        coreFlag = builder.disableBannerListener;
    }

    public static class Builder {
        private String applicationId;
        private boolean disableBannerListener;

        public Builder applicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder disableBannerListener(boolean disable) {
            this.disableBannerListener = disable;
            return this;
        }

        public AppMonetConfiguration build() {
            return new AppMonetConfiguration(this);
        }
    }
}
