/*
 * Mutable description of an HTTP call that defaults to GET with empty header and parameter maps
 * and converts to and from JSON. toJSON writes headers, method, url, parameters and body, leaving
 * out null maps and a null body, and the JSONObject constructor reads the same keys back. JSON
 * errors are printed and swallowed, so either direction can yield a partly filled result.
 */
package com.eldalix.ttm.backend.core.network.http;

import com.eldalix.ttm.backend.core.utils.JSONHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

    public Map<String, String> parameters = new HashMap<>();
    public Map<String, String> headers = new HashMap<>();
    public String method = "GET";
    public String url;
    public String body;

    public HttpRequest() {

    }

    /**
     * A null url passed to JSONObject.put removes the key, so the output then has no url entry.
     */
    public JSONObject toJSON() {
        JSONObject returnJson = new JSONObject();
        try {
            if (this.headers != null) {
                returnJson.put("headers", new JSONObject(this.headers));
            }
            returnJson.put("method", this.method);
            returnJson.put("url", this.url);
            if (this.parameters != null) {
                returnJson.put("parameters", new JSONObject(this.parameters));
            }
            if (this.body != null) {
                returnJson.put("body", this.body);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnJson;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Url: " + this.url + "\n");
        sb.append("Method: " + this.method + "\n");
        sb.append("Headers: \n");
        // Unlike toJSON, these loops do not guard against a headers or parameters map set to null.
        for (String key : this.headers.keySet()) {
            sb.append("   " + key + " => " + headers.get(key));
        }
        sb.append("Parameters: \n");
        for (String key : this.parameters.keySet()) {
            sb.append("   " + key + " => " + parameters.get(key));
        }
        sb.append("Body:" + this.body);
        return sb.toString();
    }

    public HttpRequest(JSONObject httpRequestJson) {
        this();
        // A missing url comes back as an empty string, not null; a missing method or body keeps
        // its default.
        this.method = httpRequestJson.optString("method", this.method);
        this.url = httpRequestJson.optString("url");
        this.body = httpRequestJson.optString("body", this.body);
        try {
            // Both maps are replaced wholesale; if reading parameters throws, headers is skipped
            // and keeps its empty default.
            this.parameters = JSONHelper.toStringMap(httpRequestJson.optJSONObject("parameters"));
            this.headers = JSONHelper.toStringMap(httpRequestJson.optJSONObject("headers"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
