package com.beldelin.platform.android.klTracking;

/**
 * The result of one reachability check of the platform host.
 */
public class PingNetEntity {
    public final String host;
    public final boolean reachable;
    public final long time;

    public PingNetEntity(String host, boolean reachable, long time) {
        this.host = host;
        this.reachable = reachable;
        this.time = time;
    }
}
