/*
 * Base for one queued request. It holds the DbRequest it was built from, requires subclasses to
 * turn it into an HttpRequest, and has a handleResponse hook that does nothing unless overridden;
 * the processor calls it only for non-error responses.
 */
package com.eldalix.ttm.backend.core.network.requestProcessor.requestTypes;

import com.eldalix.ttm.backend.core.network.http.HttpRequest;
import com.eldalix.ttm.backend.core.network.http.HttpResponse;
import com.eldalix.ttm.backend.core.network.requestProcessor.ParseRequestProcessor;
import com.eldalix.ttm.backend.database.model.DbRequest;

public abstract class AbstractRequestType {

    public DbRequest dbRequest = new DbRequest();

    public AbstractRequestType() {
        super();
    }

    public AbstractRequestType(DbRequest dbRequest) {
        this.dbRequest = dbRequest;
    }

    public abstract HttpRequest buildHttpRequest();

    public void handleResponse(ParseRequestProcessor requestProcessor, HttpResponse response) {

    }
}
