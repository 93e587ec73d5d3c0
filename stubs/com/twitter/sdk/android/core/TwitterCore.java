// Stand-in for Twitter Kit: TwitterCore, available once Twitter is initialized with an auth config.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private final TwitterAuthConfig authConfig;

    private TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    public static TwitterCore getInstance() {
        if (Twitter.sConfig == null || Twitter.sConfig.authConfig == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return new TwitterCore(Twitter.sConfig.authConfig);
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }
}
