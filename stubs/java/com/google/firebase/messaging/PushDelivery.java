// Stands in for the part of Firebase messaging that Play services runs on a phone (no Firebase here): while the app's
// process runs, it fetches what the local push relay (stubs/servers/parse/cloud/push.js) queued for this process's
// token (FirebaseInstanceId) from GET /push/<token> on the server that MONITOR_SERVER_HOST names, and starts the app's
// MESSAGING_EVENT service with each push. The relay keeps the XMPP message's body as it came (a base64
// pb.PushNotification); the data fields of its Android part become the message's data, as the hosted push gateway
// hands them to FCM. Named in the manifest as a provider, so it starts with the process as Firebase's init provider does.
package com.google.firebase.messaging;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.eldalix.ttm.backend.app.configuration.MonitorConfiguration;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import pb.PbPushNotifications;

public class PushDelivery extends ContentProvider {
    private static final String ACTION = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public boolean onCreate() {
        Context context = getContext().getApplicationContext() != null ? getContext().getApplicationContext() : getContext();
        Thread thread = new Thread(() -> fetchWhileRunning(context), "Firebase-Messaging-Fetch");
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    private static void fetchWhileRunning(Context context) {
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        Handler main = new Handler(Looper.getMainLooper());
        while (true) {
            try {
                URL url = new URL("http://" + MonitorConfiguration.serverHost() + ":1337/push/" + token);
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                JSONArray queued;
                try (InputStream in = http.getInputStream()) {
                    queued = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                for (int i = 0; i < queued.length(); i++) {
                    Intent intent = intent(context, queued.getJSONObject(i));
                    if (intent != null) main.post(() -> context.startService(intent));
                }
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                Log.w("FirebaseMessaging", "push fetch failed: " + e);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException interrupted) {
                    return;
                }
            }
        }
    }

    /** The MESSAGING_EVENT intent for one queued push, to the app's service that takes it; null without a data payload or service. */
    private static Intent intent(Context context, JSONObject push) throws Exception {
        PbPushNotifications.PushNotification notification = PbPushNotifications.PushNotification.parseFrom(Base64.getDecoder().decode(push.getString("body")));
        String dataJson = notification.getAndroidPushNotification().getData();
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(new Intent(ACTION).setPackage(context.getPackageName()), 0);
        if (dataJson.isEmpty() || services.isEmpty()) return null;
        Intent intent = new Intent(ACTION).setClassName(context, services.get(0).serviceInfo.name);
        JSONObject data = new JSONObject(dataJson);
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, String.valueOf(data.get(key)));
        }
        return intent.putExtra("from", push.optString("from")).putExtra("google.sent_time", Instant.parse(push.getString("date")).toEpochMilli());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
