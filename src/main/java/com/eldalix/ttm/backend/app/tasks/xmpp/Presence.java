/*
 * Holds a device's presence state with an optional JSON payload. It is built either from a status
 * enum and a map, or from the status's wire string and JSON text. isDisconnected treats every
 * status other than the two connected ones as disconnected.
 */
package com.eldalix.ttm.backend.app.tasks.xmpp;

import app.util.Utilities;

import com.google.j2objc.annotations.ObjectiveCName;

import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class Presence {
    public PresenceStatus status;
    public JSONObject payload;

    public Presence(@Nonnull PresenceStatus status, @Nullable HashMap payload) {
        super();
        this.status = status;
        // A null map leaves payload null rather than an empty object.
        this.payload = payload != null ? new JSONObject(payload) : null;
    }

    public static Presence createNotChosen() {
        return new Presence(PresenceStatus.NOT_CHOSEN_YET, null);
    }

    @ObjectiveCName("initWithStringStatus:stringPayload:")
    public Presence(@Nonnull String statusString, @Nullable String payload) {
        super();

        // Matches the text against each status's toString, skipping UNKNOWN's null string; text
        // with no match stays UNKNOWN, while "receiver", for example, gives RECEIVER.
        PresenceStatus ps = PresenceStatus.UNKNOWN;
        for (PresenceStatus i : PresenceStatus.values()) {
            String status = i.toString();
            if(status != null && status.equals(statusString)) {
                ps = i;
                break;
            }
        }
        this.status = ps;
        if (payload != null) {
            JSONObject obj = null;
            // Malformed payload text is printed as a stack trace and leaves payload null.
            try {
                obj = new JSONObject(payload);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.payload = obj;
        }
    }

    /**
     * Checks the presence status itself whether it is disconnected state
     * @return true if disconnected, false otherwise
     */
    public boolean isDisconnected() {
        return !(status == PresenceStatus.SENDER_CONNECTED || status == PresenceStatus.RECEIVER_CONNECTED);
    }

    @Override
    public String toString() {
        final StringBuilder sb = Utilities.builderOf("Presence{");
        sb.append("status=").append(status);
        sb.append(", payload=").append(payload);
        sb.append('}');
        return sb.toString();
    }
}
