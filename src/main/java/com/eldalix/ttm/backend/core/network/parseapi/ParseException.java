/*
 * Parse error that carries a numeric code; fromResponse builds one from an HTTP response, or
 * returns null on success.
 */
package com.eldalix.ttm.backend.core.network.parseapi;

import com.eldalix.ttm.backend.core.network.http.HttpResponse;
import com.eldalix.ttm.backend.core.network.http.HttpResponseType;

import org.json.JSONObject;

public class ParseException extends Exception {
    public int code;
    public static final long serialVersionUID = 1L;
    public ParseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public static ParseException fromResponse(HttpResponse response) {
        // Transport failures and error responses without a usable body both use code 1. For
        // example, a 500 with no JSON gives code 1 and "Server error code: 500".
        if (response.responseType == HttpResponseType.ERROR_RESPONSE) {
            return new ParseException(1, "Network error");
        } else if (response.statusCode != 200 && response.statusCode != 201) {
            JSONObject json = response.getJSONResponse();
            if (json != null && json.optString("error") != null && json.opt("code") != null) {
                return new ParseException(json.optInt("code"), json.optString("error"));
            } else {
                return new ParseException(1,"Server error code: " + response.statusCode );
            }
        } else {
            return null;
        }
    }
}
