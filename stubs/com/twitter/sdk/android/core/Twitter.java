// Stand-in for Twitter Kit: Twitter, holds the configuration set at start-up.
package com.twitter.sdk.android.core;

public final class Twitter {

    static TwitterConfig sConfig;

    private Twitter() {
    }

    public static void initialize(TwitterConfig config) {
        sConfig = config;
    }

    public static Logger getLogger() {
        if (sConfig == null || sConfig.logger == null) {
            return new DefaultLogger(android.util.Log.DEBUG);
        }
        return sConfig.logger;
    }
}
