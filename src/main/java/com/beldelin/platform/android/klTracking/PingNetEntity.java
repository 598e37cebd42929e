package com.beldelin.platform.android.klTracking;

/**
 * The result of one reachability check of the platform host.
 */
public class PingNetEntity {
    private final String host;
    private final boolean reachable;
    private final long time;

    public PingNetEntity(String host, boolean reachable, long time) {
        this.host = host;
        this.reachable = reachable;
        this.time = time;
    }

    public String getHost() {
        return host;
    }

    public boolean isReachable() {
        return reachable;
    }

    public long getTime() {
        return time;
    }
}
