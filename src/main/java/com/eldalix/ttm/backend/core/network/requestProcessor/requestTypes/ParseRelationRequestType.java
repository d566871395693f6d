/*
 * Builds an update for the source object that sets its field named by targetTable to a
 * ParseRelationOperation of targetClass, holding the target objects loaded from their row ids.
 */
package com.eldalix.ttm.backend.core.network.requestProcessor.requestTypes;

import com.eldalix.ttm.backend.core.network.http.HttpRequest;
import com.eldalix.ttm.backend.core.network.parseapi.ParseObject;
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseRelationOperation;
import com.eldalix.ttm.backend.database.model.DbRequest;

import java.util.Set;

public class ParseRelationRequestType extends AbstractParseRelationRequestType {

	
	public ParseRelationRequestType(DbRequest request) {
		super(request);
	}

	@Override
	public HttpRequest buildHttpRequest() {
        ParseObject sourceObject = createSourceObject();
        Set<ParseObject> targetObjects = loadTargetObjects();
        ParseRelationOperation parseRelationOperation = new ParseRelationOperation(targetClass);
        // The loaded set is handed over as is; an empty id list gives an operation with no
        // objects.
        parseRelationOperation.objects = targetObjects;
		sourceObject.put(targetTable, parseRelationOperation);
		return sourceObject.toRequest().getRequest();
    }
	

}
