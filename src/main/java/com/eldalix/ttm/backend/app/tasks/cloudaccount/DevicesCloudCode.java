/*
 * Turns a sync-state cloud response into a DeviceSyncState that holds one boolean per
 * CloudAccountSyncItem. Each boolean is read from the result object under that item's serverValue
 * key.
 */
package com.eldalix.ttm.backend.app.tasks.cloudaccount;

import com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization.CloudAccountSyncItem;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization.DeviceSyncState;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;

import java.util.HashMap;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesCloudCode {

    /**
     * Receives either a parsed state or an error, with the other argument null.
     */
    public interface GetSyncStateCallback {
        void onSyncState(@Nullable DeviceSyncState state, @Nullable Exception error);
    }

    /**
     * A null response is the only failure checked before parsing. An item absent from the result
     * defaults to true, so an empty result object marks every item true.
     */
    public static void handleSyncStateResponse(GetSyncStateCallback completion, JSONObject response, ParseException exception){

        if (response == null) {
            completion.onSyncState(null, new Exception("getSyncState failed"));
            return;
        }

        try {
            JSONObject result = response.getJSONObject("result");

            HashMap<CloudAccountSyncItem, Boolean> states = new HashMap<>();

            for (CloudAccountSyncItem item : CloudAccountSyncItem.values()) {
                boolean state = result.optBoolean(item.serverValue, true);
                states.put(item, state);
            }

            DeviceSyncState syncState = new DeviceSyncState(states);
            completion.onSyncState(syncState, null);

        } catch (JSONException e) {
            e.printStackTrace();
            // The raw response text is appended to the message so unexpected shapes can be
            // diagnosed.
            completion.onSyncState(null, new Exception("Can not parse DeviceSyncState result" + response.toString()));
        }
    }


}
