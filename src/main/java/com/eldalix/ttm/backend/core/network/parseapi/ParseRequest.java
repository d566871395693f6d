/*
 * Builds an HttpRequest carrying the Parse headers for a given HTTP method: application id and
 * client key from the shared configuration, an installation id, and a session token when a user is
 * signed in. Field initialisers run before the constructor body, so configuration and currentUser
 * are already read when the headers are set. The installation is loaded or created once and kept
 * in ParseInstallation.current, where later requests find it.
 */
package com.eldalix.ttm.backend.core.network.parseapi;

import com.eldalix.ttm.backend.core.network.http.HttpRequest;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseRequest {
    public String contentType = "application/json";
    public HttpRequest request;
    /**
     * Read once when the request object is built, so a user who signs in later does not affect
     * this request.
     */
    public ParseCurrentUser currentUser = ParseCurrentUser.getCurrentUser();
    public ParseConfiguration configuration = ParseSingleton.getInstance().configuration;

    public ParseRequest(String method) {
        request = new HttpRequest();
        request.method = method;
        request.headers.put("X-Parse-Application-Id", configuration.applicationId);
        request.headers.put("X-Parse-Client-Key", configuration.clientKey);
        // Restore the stored installation, or create a new one when none is stored
        ParseAbstractObject installation = ParseInstallation.current;
        // Only reached while no installation is held; a stored string that fails to parse is
        // treated like a missing one, leaving json null so a fresh random UUID is used.
        if (installation == null) {
            String stored = ParseInstallation.keychain.getString("parseInstallation");
            JSONObject json = null;
            if (stored != null) {
                try {
                    json = new JSONObject(stored);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (json == null) {
                ParseInstallation.current = new ParseInstallation(UUID.randomUUID().toString());
            } else {
                ParseInstallation.current = new ParseInstallation(json);
            }
            installation = ParseInstallation.current;
        }
        // The cast requires installationId to be stored as a String.
        request.headers.put("X-Parse-Installation-Id", (String) installation.data.get("installationId"));
        // The session header is left out when there is no user or the user holds no token.
        if (currentUser != null && currentUser.sessionToken != null) {
            request.headers.put("X-Parse-Session-Token", currentUser.sessionToken);
        }
    }

    public HttpRequest getRequest() {
        return request;
    }

    @Override
    public String toString() {
        // Headers and then parameters are listed together under the one headers label, each as k:
        // name v: value on its own line.
        StringBuilder headers = new StringBuilder();
        for (String key : request.headers.keySet()) {
            headers.append(new StringBuilder("k: ").append(key).append(" v: ").append(request.headers.get(key)).append("\n").toString());
        }
        for (String key : request.parameters.keySet()) {
            headers.append(new StringBuilder("k: ").append(key).append(" v: ").append(request.parameters.get(key)).append("\n").toString());
        }
        return new StringBuilder("url: ").append(request.url)
                .append("\nMethod: ").append(request.method)
                .append("\nbody: ").append(request.body)
                .append("\nheaders: ").append(headers.toString()).toString();
    }
}
