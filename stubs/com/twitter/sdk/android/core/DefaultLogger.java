/*
 * Stand-in for the Twitter kit's logger (a log level only).
 */
package com.twitter.sdk.android.core;

public class DefaultLogger {
    public DefaultLogger(int level) {
    }
}
