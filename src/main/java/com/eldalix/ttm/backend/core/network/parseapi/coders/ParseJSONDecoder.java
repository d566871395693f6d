package com.eldalix.ttm.backend.core.network.parseapi.coders;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseDate;
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParsePointer;

import org.json.JSONObject;

/**
 * Has no state; the singleton still creates one instance.
 */
public class ParseJSONDecoder {
    /**
     * The reverse of ParseJSONEncoder.encode: each key with its value as org.json holds it, dates and
     * pointers as the ParseDate and ParsePointer their readers cast them to (ParseUserSubscription).
     */
    public Map<String, Object> decode(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            String type = value instanceof JSONObject ? ((JSONObject) value).optString("__type") : "";
            map.put(key, type.equals("Date") ? new ParseDate((JSONObject) value) : type.equals("Pointer") ? new ParsePointer((JSONObject) value) : value);
        }
        return map;
    }
}
