package com.adsdk.ads.utils;

import android.content.Context;

import com.adsdk.ads.config.ChannelConfig;
import com.adsdk.ads.config.ChannelTimeConfig;
import com.base.sdk.receiver.InstallReferrerReceiver;

public class ChannelUtils {

    /**
     * parse integer by channel type
     *
     * @param context,
     * @param json
     * @return the value for the current channel, or -1 if the json can't be parsed
     */
    public static int getIntegerByChannel(Context context, String json) {
        // Unlisted audience types fall back to gp. A config that parses but lacks the channel
        // field yields 120, so -1 means only empty or unparseable json.
        int audiences = InstallReferrerReceiver.getAudiencesType(context);
        int result = -1;
        ChannelTimeConfig config = AdParser.parseChannelTimeConfig(json);
        if (config != null) {
            switch (audiences) {
                case 10001:
                    result = config.gp;
                    break;
                case 10003:
                    result = config.ad;

                    break;
                case 10002:
                    result = config.app;

                    break;
                case 20000:
                    result = config.thr;

                    break;
                default:
                    result = config.gp;
                    break;
            }
        }

        return result;
    }

    /**
     * can load by channel type
     *
     * @param context
     * @param json
     * @return whether the current channel is enabled, false if the json can't be parsed
     */
    public static boolean isEnableByChannel(Context context, String json) {
        // Unlisted audience types fall back to gp. An absent flag reads as false, so that channel
        // counts as disabled.
        int audiences = InstallReferrerReceiver.getAudiencesType(context);
        boolean result = false;
        ChannelConfig config = AdParser.parseChannelConfig(json);
        if (config != null) {
            switch (audiences) {
                case 10001:
                    result = config.gp;
                    break;
                case 10003:
                    result = config.ad;

                    break;
                case 10002:
                    result = config.app;

                    break;
                case 20000:
                    result = config.thr;

                    break;
                default:
                    result = config.gp;
                    break;
            }
        }

        return result;
    }

}
