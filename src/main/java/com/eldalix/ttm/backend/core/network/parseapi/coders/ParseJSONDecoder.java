package com.eldalix.ttm.backend.core.network.parseapi.coders;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Has no state; the singleton still creates one instance.
 */
public class ParseJSONDecoder {
    /**
     * The reverse of ParseJSONEncoder.encode: each key with its value as org.json holds it (nested
     * objects such as dates, files and pointers stay JSONObjects).
     */
    public Map<String, Object> decode(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }
}
