/*
 * Parse REST request whose URL is the configured server URL plus a path, and whose optional JSON
 * body is turned into text when the HTTP request is built.
 */
package com.eldalix.ttm.backend.core.network.parseapi;

import com.eldalix.ttm.backend.core.network.http.HttpRequest;

import org.json.JSONObject;

public class ParseApiRequest extends ParseRequest {
    public JSONObject body;

    public ParseApiRequest(String urlPart, String method) {
        super(method);
        request.url = configuration.serverUrl + urlPart;
        body = null;
    }

    @Override
    public HttpRequest getRequest() {
        String body = null;

        // A null body leaves request.body null; the Content-Type header is set either way.
        if (this.body != null) {
            body = this.body.toString();
        }

        request.headers.put("Content-Type", contentType);
        request.body = body;
        return request;
    }
}
