/*
 * Base for Parse records held as a key-value map, with dirtyKeys tracking which keys put has set
 * since the set was last cleared. Subclasses build requests from data and dirtyKeys, and encode
 * them with the encoder taken from ParseSingleton at construction.
 */
package com.eldalix.ttm.backend.core.network.parseapi;

import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.core.db.AppDatabase;
import com.eldalix.ttm.backend.core.network.http.HttpClient;
import com.eldalix.ttm.backend.core.network.parseapi.coders.ParseJSONDecoder;
import com.eldalix.ttm.backend.core.network.parseapi.coders.ParseJSONEncoder;
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParsePointer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class ParseAbstractObject {
    public HttpClient httpClient = HttpClient.getInstance();
    public String className;
    /**
     * Keys changed by put; subclasses use this set to send only changed fields.
     */
    public Set<String> dirtyKeys;
    public Map<String, Object> data;
    public ParseJSONEncoder jsonEncoder;

    public ParseAbstractObject() {
        AppDatabase storage = TTMonitorApp.getInstance().database;
        dirtyKeys = new HashSet<>();
        data = new HashMap<>();
        ParseJSONDecoder decoder = ParseSingleton.getInstance().decoder;
        jsonEncoder = ParseSingleton.getInstance().encoder;
    }

    public void put(String key, Object value)
    {
        dirtyKeys.add(key);

        // A nested object is stored as a pointer holding its class name and objectId, not its
        // fields; an object without an objectId gives a pointer with a null id.
        if (value instanceof ParseAbstractObject) {
            ParseAbstractObject currentCheckObject = (ParseAbstractObject)value;
            ParsePointer pointer = new ParsePointer(currentCheckObject.className, currentCheckObject.getObjectId());
            value = pointer;
        }

        data.put(key, value);
    }

    public String getObjectId() {
        return (String)data.get("objectId");
    }

    /**
     * Base path for class endpoints; subclasses append /className to it.
     */
    public String getUrlPath() {
        return "/classes";
    }
}
