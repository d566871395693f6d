/*
 * Plain holder for an HTTP result (status code, text body, response type and raw bytes) with
 * helpers to parse the text as JSON and to classify errors.
 */
package com.eldalix.ttm.backend.core.network.http;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

import org.json.JSONObject;

public class HttpResponse {
    public int statusCode;
    public String stringResponse;
    public HttpResponseType responseType;
    public byte[] bytes;

    @Nonnull
    public HttpResponse() {
    }

    @ObjectiveCName("getJSONresponse")
    public JSONObject getJSONResponse() {
        // Returns null when stringResponse is null or not a JSON object, because any parse
        // exception is swallowed.
        JSONObject jso = null;
        try {
            jso = new JSONObject(this.stringResponse);
        } catch (Exception err) {
            //swallow, its just not a real json
        }
        return jso;
    }

    public Boolean isError() {
        // An ERROR_RESPONSE type or any status outside 200–299 counts as an error; for example,
        // 204 with NORMAL_RESPONSE is not an error, but 304 is.
        return this.responseType == HttpResponseType.ERROR_RESPONSE || !(this.statusCode >= 200 && this.statusCode < 300);
    }

    @Override
    public String toString() {
        return "Status: " + this.statusCode + ", isError: " + this.isError() + " StringResponse: " + this.stringResponse + "(ResponseType: " + this.responseType + ", statusCode: " + this.statusCode + ")";
    }
}
