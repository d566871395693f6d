/*
 * Turns a string-keyed map into a JSONObject, replacing each IJSONable value with its toJSON form
 * and putting every other value as it is.
 */
package com.eldalix.ttm.backend.core.network.parseapi.coders;

import com.eldalix.ttm.backend.core.network.IJSONable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseJSONEncoder {
    public JSONObject encode(Map<String, Object> map) {
        JSONObject json = new JSONObject();
        for (String key : map.keySet()) {

            // A key whose put throws is printed and skipped while the remaining keys are still
            // written; in org.json, putting a null value leaves the key absent.
            Object object = map.get(key);
            if(object instanceof IJSONable) {
                IJSONable encodable = (IJSONable)object;
                try {
                    json.put(key, encodable.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    json.put(key, object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }
}
