/*
 * Tests whether a TCP connection to the host of Beldelin.url opens within three seconds. The host,
 * the result and the elapsed milliseconds go into the static pingEntity. The utils argument is not
 * kept.
 */
package com.beldelin.platform.android;

import android.net.Uri;

import com.beldelin.platform.android.klTracking.PingNetEntity;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Checks that the platform host can be reached and keeps the result in pingEntity.
 */
class TrackingRunnable implements Runnable {
    TrackingRunnable(BeldelinTrackingUtills utils) {
    }

    public void run() {
        Uri uri = Uri.parse(Beldelin.url);
        String host = uri.getHost();
        int port = uri.getPort() > 0 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
        long start = System.currentTimeMillis();
        boolean reachable;
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 3000);
            socket.close();
            reachable = true;
        } catch (Exception e) {
            reachable = false;
        }
        BeldelinTrackingUtills.pingEntity = new PingNetEntity(host, reachable,
                System.currentTimeMillis() - start);
    }
}
