/*
 * Builds push notifications for monitoring events (sleeping, awake, low battery, monitoring
 * stopped) and sends them over XMPP. Each builder puts the event fields in a map, then makes an
 * iOS JSON body, an aps dictionary plus top-level custom keys, and an Android data JSON, a type
 * field plus the same keys. Both strings are wrapped in one PushNotification protobuf. Optional
 * values are written only when present. sendPushNotification Base64-encodes the serialized
 * protobuf and sends it through the session's XMPP client as a chat message.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import android.util.Base64;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppClient;
import com.eldalix.ttm.backend.app.types.Sex;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import pb.PbPushNotifications.AndroidPushNotification;
import pb.PbPushNotifications.IOSPushNotification;
import pb.PbPushNotifications.PushNotification;

public class InMonitoringPushNotifications {

    public static final Logger logger = TMLog.getLogger(InMonitoringPushNotifications.class, Level.INFO);

    public static PushNotification sleepingNotification(String monitoringId, @Nullable Sex avatarSex, @Nullable String avatarId) {
        // Guava's ImmutableMap rejects null values, so nullable fields are wrapped in Optional;
        // absent ones are later left out of the JSON. The avatar id is stored under the avatarName
        // key.
        ImmutableMap payload = ImmutableMap.of(
                "monitoringId", monitoringId,
                "avatarName", Optional.fromNullable(avatarId),
                "avatarSex", Optional.fromNullable(avatarSex)
        );

        // The alert is the plain string SLEEPING, mutable-content is set, and no extra aps keys
        // are added.
        return buildPushNotification(
                buildIosPayload("sleeping", "SLEEPING", "default", true, payload, null),
                buildDataPayload("sleeping", payload)

        );
    }

    public static PushNotification awakeNotification(String monitoringId, @Nullable Sex avatarSex, @Nullable String awakeVoiceUrl, @Nullable String avatarId) {
        ImmutableMap payload = ImmutableMap.of(
                "monitoringId", monitoringId,
                "avatarName", Optional.fromNullable(avatarId),
                "avatarSex", Optional.fromNullable(avatarSex),
                "audioUrl", Optional.fromNullable(awakeVoiceUrl)
        );

        // audioUrl reaches the payload only when a voice URL was given.
        return buildPushNotification(
                buildIosPayload("awake", "AWAKE", "default", true, payload, null),
                buildDataPayload("awake", payload)
        );
    }

    public static PushNotification lowBatteryNotification(String monitoringId, long batteryLevel) {
        ImmutableMap payload = ImmutableMap.of(
                "monitoringId", monitoringId,
                "batteryLevel", batteryLevel
        );

        // Here the alert is an object of localization keys instead of a string, and
        // mutable-content is left unset.
        JSONObject alertObj = new JSONObject();
        try {
            alertObj.put("title-loc-key", "parentStation.veryLowBattery.title");
            alertObj.put("loc-key", "parentStation.veryLowBattery.message");
        } catch (JSONException e) {
            // A failed put is only printed, so the notification goes out with whatever alert keys
            // were set.
            e.printStackTrace();
        }

        return buildPushNotification(
                buildIosPayload("lowBattery", alertObj, "default", false, payload, null),
                buildDataPayload("lowBattery", payload)
        );
    }

    public static PushNotification monitoringStoppedNotification(String monitoringId) {
        ImmutableMap data = ImmutableMap.of(
                "monitoringId", monitoringId
        );

        JSONObject alertObj = new JSONObject();
        try {
            alertObj.put("loc-key", "parentStation.monitoringStopped.message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null payloadData leaves the iOS body with only aps, and content-available 1 is merged
        // into aps. The Android data still carries monitoringId.
        return buildPushNotification(
                buildIosPayload("monitoringStopped", alertObj, "default", false, null, ImmutableMap.of("content-available", 1)),
                buildDataPayload("monitoringStopped", data)
        );
    }

    public static void sendPushNotification(Jid to, PushNotification n) {
        XmppClient client = AppSession.getInstance().xmppClient;
        // NO_WRAP keeps the Base64 text on one line, with no line breaks.
        String base64 = Base64.encodeToString(n.toByteArray(), Base64.NO_WRAP);
        client.platformInbound.sendXmppMessageTo(to, "chat", "pushnotification", base64);
    }

    /**
     * Copies entries into the JSON: absent Optionals are skipped, present ones unwrapped, other
     * values put as they are. A null map adds nothing.
     */
    public static void putOptionalEntries(JSONObject resultPayload, ImmutableMap<String, Object> entries) {
        if (entries != null) {
            try {
                for (Object key : entries.keySet()) {
                    Object value = entries.get(key);
                    if (value instanceof Optional) {
                        Optional o = (Optional) value;
                        if (o.isPresent()) {
                            resultPayload.put((String) key, o.get());
                        }
                    } else {
                        resultPayload.put((String) key, entries.get(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static JSONObject buildDataPayload(String type, ImmutableMap<String, Object> payloadData) {
        JSONObject androidPayload = new JSONObject();

        try {
            androidPayload.put("type", type);
            putOptionalEntries(androidPayload, payloadData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return androidPayload;
    }

    public static JSONObject buildIosPayload(String category, Object alert, String sound, boolean mutableContent, ImmutableMap payloadData, ImmutableMap apsData) {
        JSONObject bodyObj = new JSONObject();
        JSONObject apsObj = new JSONObject();

        try {
            // aps is attached before it is filled; org.json keeps the object reference, so the
            // later puts still show in the body.
            bodyObj.put("aps", apsObj);
            apsObj.put("category", category);
            apsObj.put("alert", alert);
            apsObj.put("sound", sound);

            if (mutableContent) {
                apsObj.put("mutable-content", 1);
            }

            // apsData goes inside aps while payloadData sits at the top level beside it.
            putOptionalEntries(apsObj, apsData);
            putOptionalEntries(bodyObj, payloadData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        logger.fine("ios Payload: " + bodyObj.toString());
        return bodyObj;
    }

    /**
     * Both payloads are stored as JSON strings, in one protobuf that holds the iOS and Android
     * variants together.
     */
    public static PushNotification buildPushNotification(@Nonnull JSONObject ios, JSONObject android) {
        PushNotification.Builder b = PushNotification.newBuilder();

        IOSPushNotification.Builder iosBuilder = IOSPushNotification.newBuilder();
        iosBuilder.setPayload(ios.toString());
        b.setIosPushNotification(iosBuilder);

        AndroidPushNotification.Builder androidBuilder = AndroidPushNotification.newBuilder();
        androidBuilder.setData(android.toString());
        b.setAndroidPushNotification(androidBuilder);

        return b.build();
    }
}
