/*
 * Sends a relation as a plain array field. The source object gets a field named after the target
 * table plus "_ar", holding the loaded targets' objectIds, and the request is built from that
 * object.
 */
package com.eldalix.ttm.backend.core.network.requestProcessor.requestTypes;

import com.eldalix.ttm.backend.core.network.http.HttpRequest;
import com.eldalix.ttm.backend.core.network.parseapi.ParseObject;
import com.eldalix.ttm.backend.database.model.DbRequest;

import java.util.Set;

import org.json.JSONArray;

public class ParseArrayRelationRequestType extends AbstractParseRelationRequestType {

    public ParseArrayRelationRequestType(DbRequest request) {
        super (request);
    }

    @Override
    public HttpRequest buildHttpRequest() {
        ParseObject sourceObject = createSourceObject();
        Set<ParseObject> targetObjects = loadTargetObjects();
        JSONArray jsonArray = new JSONArray();
        for (ParseObject targetObject : targetObjects) {
            jsonArray.put(targetObject.getObjectId());
        }
        // For example, targetTable "task" with targets "a1" and "b2" sets "task_ar" to
        // ["a1","b2"]; with no targets the array is empty.
        sourceObject.put(targetTable + "_ar", jsonArray);
        return sourceObject.toRequest().getRequest();
    }
}
