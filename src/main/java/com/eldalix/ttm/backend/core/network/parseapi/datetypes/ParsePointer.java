/*
 * A reference to one Parse object by class name and object id, written as a JSON object with
 * __type Pointer.
 */
package com.eldalix.ttm.backend.core.network.parseapi.datetypes;

import com.eldalix.ttm.backend.core.network.IJSONable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsePointer implements IJSONable {
    public String className;
    public String objectId;

    public ParsePointer(String className, String objectId) {
        this.className = className;
        this.objectId = objectId;
    }

    public ParsePointer(JSONObject jsonObject) {
        // Missing keys become empty strings rather than null.
        className = jsonObject.optString("className");
        objectId = jsonObject.optString("objectId");
    }

    @Override
    public JSONObject toJSON() {
        JSONObject data = new JSONObject();
        try {
            data.put("__type", "Pointer");
            data.put("className", className);
            data.put("objectId", objectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
