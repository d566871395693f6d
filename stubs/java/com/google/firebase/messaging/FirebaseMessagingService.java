// Stands in for FirebaseMessagingService (com.google.firebase.messaging; no Firebase here): the service that push
// messages and new tokens are handed to. PushDelivery starts it with a MESSAGING_EVENT intent for each push, as
// Play services does; the message goes to onMessageReceived on the service's own worker thread, as FCM's does.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Firebase-Messaging-Intent-Handle");
        thread.setDaemon(true);
        return thread;
    });

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    /** A push's intent: its data as string extras beside "from" and "google.sent_time". */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!key.equals("from") && !key.startsWith("google.")) data.put(key, extras.getString(key));
        }
        RemoteMessage message = new RemoteMessage(extras.getString("from"), data, extras.getLong("google.sent_time"));
        executor.execute(() -> {
            onMessageReceived(message);
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
