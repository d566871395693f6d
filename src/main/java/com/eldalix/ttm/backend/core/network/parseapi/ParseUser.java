/*
 * A ParseObject fixed to the _User class, with a helper that reports a user request's outcome
 * through a ParseExceptionCallback.
 */
package com.eldalix.ttm.backend.core.network.parseapi;

import com.eldalix.ttm.backend.core.network.http.HttpResponse;

import org.json.JSONObject;

public class ParseUser extends ParseObject {

    public ParseUser() {
        super("_User");
    }

    public ParseUser(JSONObject initialValues) {
        super("_User", initialValues);
    }

    public static void handleUserResponse(final ParseExceptionCallback callback, HttpResponse response) {
        // Error responses go through processResponse, so a session error can also log the current
        // user out; success reports null.
        if (response.isError()) {
            callback.onException(ParseSingleton.getInstance().processResponse(response));
        } else {
            callback.onException(null);
        }
    }
}
