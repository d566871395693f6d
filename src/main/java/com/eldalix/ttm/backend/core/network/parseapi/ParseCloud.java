/*
 * Calls a named cloud function by POSTing its params as a JSON object to /functions/name. It hands
 * the parsed result or the error to the callback through PlatformThreading.post.
 */
package com.eldalix.ttm.backend.core.network.parseapi;

import com.eldalix.ttm.backend.core.network.http.HttpClient;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseFunctionCallback;
import com.eldalix.ttm.backend.core.system.PlatformThreading;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseCloud {
    public static HttpClient httpClient = HttpClient.getInstance();

    public static void callFunction(String functionName, Map<String, Object> params,
                                    IParseFunctionCallback callback) {
        ParseApiRequest request = new ParseApiRequest("/functions/" + functionName, "POST");

        // Null params send no body; a value that cannot go into the JSON object is skipped after
        // its stack trace is printed.
        if (params != null)
        {
            JSONObject body = new JSONObject();
            for (String key : params.keySet()) {
                try {
                    body.put(key, params.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            request.body = body;
        }

        httpClient.requestAsync(request.getRequest(), (response -> {
            // On error the callback gets a null result together with the error.
            ParseException error = ParseSingleton.getInstance().processResponse(response);
            final JSONObject jsonResponse;
            if (error == null) jsonResponse = response.getJSONResponse();
            else jsonResponse = null;
            PlatformThreading.post(()-> callback.onResult( jsonResponse, error ));
        }));
    }
}
