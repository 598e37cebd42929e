/*
 * Stand-in for the Twitter kit's entry point (com.twitter.sdk.android.core.Twitter): keeps the
 * configuration the app initializes it with.
 */
package com.twitter.sdk.android.core;

public class Twitter {
    static TwitterConfig config;

    public static void initialize(TwitterConfig config) {
        Twitter.config = config;
    }

    /** The consumer key and secret given to initialize, or null before it. */
    public static TwitterAuthConfig getAuthConfig() {
        return config == null ? null : config.authConfig;
    }
}
