/*
 * Renders a message as JSON text through org.json's JSONObject, with the command entry given a
 * null value.
 */
package com.eldalix.ttm.backend.core.network.websockets;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketMessage {

    @Override
    public String toString() {
        // Stays null, and null is returned, if building the JSON throws JSONException.
        String result = null;
        try {
            JSONObject object = new JSONObject();
            object.put("command", null);

            result = object.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
