/*
 * Stand-in for Firebase's FirebaseInstanceId (a push host SDK no registry serves). It makes the
 * push token itself: a random one the first time, kept in the application's prefs, so it stays
 * the same for one install. Without a running application it fails.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        try {
            String token = getToken();
            return new Task<>(() -> token, null);
        } catch (RuntimeException e) {
            return new Task<>(null, e);
        }
    }

    public synchronized String getToken() {
        Application app = ActivityThread.currentApplication();
        if (app == null)
            throw new IllegalStateException("no application to hold the instance id");
        SharedPreferences prefs = app.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":" + app.getPackageName();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
