/*
 * Builds an AddRelation operation that adds the held objects to a relation, sending each one as a
 * pointer in the operation's className.
 */
package com.eldalix.ttm.backend.core.network.parseapi.datetypes;

import com.eldalix.ttm.backend.core.network.IJSONable;
import com.eldalix.ttm.backend.core.network.parseapi.ParseObject;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseRelationOperation implements IJSONable{
    public String className;
    public Set<ParseObject> objects;

    public ParseRelationOperation(String className) {
        this.className = className;
    }

    /**
     * Each pointer takes this operation's className and the object's id, and the object's own
     * class is not consulted; a null set yields an empty array.
     */
    public final JSONArray toJsonArray(Set<ParseObject> set) {
        JSONArray data = new JSONArray();

        if (set != null) {
            for (ParseObject object : set) {
                ParsePointer pointer = new ParsePointer(className, object.getObjectId());
                data.put(pointer.toJSON());
            }
        }
        return data;
    }

    @Override
    public JSONObject toJSON() {
        JSONArray objectsSet = toJsonArray(objects);
        JSONArray removedSet = toJsonArray(null);
        JSONObject addRelation = null;
        JSONObject removeRelation = null;

        // An AddRelation is produced only for a non-empty set; for a null or empty set, toJSON
        // returns null.
        if (objects != null && !objects.isEmpty()) {
            addRelation = new JSONObject();
            try {
                addRelation.put("__op", "AddRelation");
                addRelation.put("objects", objectsSet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return addRelation != null ?addRelation :removeRelation;
    }
}
