/*
 * Stand-in for Firebase messaging's FirebaseMessagingService (a push host SDK no registry serves).
 * Android starts it with the action com.google.firebase.MESSAGING_EVENT. Each start is handled in
 * turn on one worker thread: the action NEW_TOKEN hands its "token" extra to onNewToken, any other
 * start hands its extras as a RemoteMessage to onMessageReceived; then the service stops itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
    public static final String NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "messaging");
        thread.setDaemon(true);
        return thread;
    });

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        worker.execute(() -> {
            try {
                if (NEW_TOKEN.equals(intent.getAction()))
                    onNewToken(intent.getStringExtra("token"));
                else
                    onMessageReceived(new RemoteMessage(intent.getExtras()));
            } finally {
                stopSelfResult(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
