/*
 * Represents the logged-in user. The constructor restores the session token and user fields from
 * the stored currentUser JSON, and persistSession writes them back. save sends the usual object
 * request and persists the session only on success, while logOut clears memory and storage.
 * checkIfInvalidSession asks /users/me with the stored token and reports only certain error codes.
 * fetchBySessionToken replaces the fields with the server's copy for a given token, saves them,
 * and reports whether the username is unchanged.
 */
package com.eldalix.ttm.backend.core.network.parseapi;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.core.UserDefaults;
import com.eldalix.ttm.backend.core.callbacks.ParseErrorCallback;
import com.eldalix.ttm.backend.core.network.http.HttpRequest;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseObjectOperationCallback;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseSessionRefreshCallback;
import com.eldalix.ttm.backend.core.network.parseapi.originalParse.ParseACL;
import com.eldalix.ttm.backend.core.utils.JSONHelper;
import com.eldalix.ttm.backend.database.model.DbUserDefaults;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseCurrentUser extends ParseUser {

    /**
     * Static, so shared by all instances: once a /users/me check succeeds, later checks that have
     * a token skip the request.
     */
    public static boolean sessionVerified = false;

    public static ParseCurrentUser getCurrentUser() {
        return ParseSingleton.getInstance().currentUser;
    }

    public UserDefaults userDefaults;
    public String sessionToken;
    public boolean dirty = false;

    /**
     * The stored value is JSON holding sessionId and userObject; a parse failure is printed and
     * leaves the user with no token.
     */
    public ParseCurrentUser() {
        userDefaults = TTMonitorApp.getInstance().userDefaults;
        if (userDefaults.contains("currentUser")) {
            try {
                JSONObject data = new JSONObject(userDefaults.getOrCreate("currentUser").get(DbUserDefaults.stringValue));
                sessionToken = data.getString("sessionId");
                JSONObject userJson = data.getJSONObject("userObject");
                Map<String, Object> userMap = new HashMap<>();
                if (userJson != JSONObject.NULL) {
                    userMap = JSONHelper.toMap( userJson );
                }
                this.data = userMap;
                ParseACL.setDefault(new ParseACL(), true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void save(IParseObjectOperationCallback callback) {
        // Wraps the caller's callback so the session is written to storage only after a successful
        // save; the caller is told in every case.
        IParseObjectOperationCallback oneShotCallback = (response, exception) -> {
            if (exception == null) {
                persistSession();
            }
            callback.onComplete(response, exception);
        };
        HttpRequest request = toRequest().getRequest();
        httpClient.requestAsync(request, (response) -> handleResponse(oneShotCallback, response));

    }

    /**
     * Clears both the stored and in-memory session; dirty stays true until persistSession writes
     * again.
     */
    public void logOut() {
        userDefaults.remove("currentUser");
        sessionToken = null;
        data.clear();
        dirty = true;
    }

    /**
     * Stores sessionId and the encoded user fields as one JSON string under currentUser, the same
     * shape the constructor reads back.
     */
    public final void persistSession() {
        JSONObject info = new JSONObject();

        try {
            info.put("sessionId", sessionToken);
            info.put("userObject", ParseSingleton.getInstance().encoder.encode(data));
            userDefaults.putValue("currentUser", info.toString(), false);
            dirty = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @ObjectiveCName("checkIfInvalidSession:")
    public void checkIfInvalidSession(final ParseErrorCallback callback) {

        // Skips the request when a check has already succeeded and a token exists; null reports
        // the session as valid.
        if (ParseCurrentUser.sessionVerified && sessionToken != null) {
            callback.onParseError(null);
            return;
        }

        // Maps outcomes. Success marks the session verified, and error codes 206, 209 and 251 are
        // passed on. Any other error, such as a network failure with code 1, is reported as null,
        // so only those three codes count as an invalid session.
        ParseErrorCallback userFetchCallback = errorSession -> {
            if (errorSession == null) {
                sessionVerified = true;
            }
            if (errorSession != null) {
                int code = errorSession.code;
                if (code == 206 || code == 209 || code == 251) {
                    callback.onParseError(errorSession);
                    return;
                }
            }
            callback.onParseError(null);
        };

        String sessionId = sessionToken;
        if (sessionId == null) {
            // No token is reported as code 206 through the same path, so the caller sees an
            // invalid session.
            userFetchCallback.onParseError(new ParseException(206, "User is not logged yet"));
        } else {
            ParseApiRequest request = new ParseApiRequest("/users/me", "GET");
            // getRequest returns the same HttpRequest each time, so the header added here is kept
            // for the send below.
            Map<String, String> headers = request.getRequest().headers;
            headers.put("X-Parse-Session-Token", sessionId);

            httpClient.requestAsync(request.getRequest(), (response) -> {
                ParseException error = ParseException.fromResponse(response);
                if (error != null) {
                    userFetchCallback.onParseError(error);
                } else {
                    userFetchCallback.onParseError(null);
                }
            });
        }
    }

    @ObjectiveCName("fetchBySessionAndSaveConfigurationWithSessionToken:completion:")
    public void fetchBySessionToken(@Nullable String sessionId, @Nonnull IParseSessionRefreshCallback callback) {
        ParseApiRequest request = new ParseApiRequest("/users/me", "GET");
        Map<String, String> headers = request.getRequest().headers;
        headers.put("X-Parse-Session-Token", sessionId);

        httpClient.requestAsync(request.getRequest(), (response) -> {
            // On error the callback gets no user, with sameUser passed as true.
            ParseException error = ParseSingleton.getInstance().processResponse(response);
            if (error != null) {
                callback.onRefresh(null, true, error);
            } else {
                JSONObject newData = response.getJSONResponse();
                // Captured before the fields are replaced so that the new username can be compared
                // with it.
                String oldUserName = (String)this.data.get("username");

                // clear old data
                try {
                    Map<String, Object> userMap = new HashMap<>();
                    if (newData != JSONObject.NULL) {
                        userMap = JSONHelper.toMap( newData );
                    }
                    this.data = userMap;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The fetched copy matches the server, so no keys are pending.
                dirtyKeys.clear();
                this.sessionToken = sessionId;
                // Compares the new username with the old one; an old null with a new value gives
                // false.
                boolean sameUser = ((String)this.data.get("username")).equals(oldUserName);

                // Writes the new token and fields to storage before the callback runs.
                persistSession();
                ParseACL.setDefault(new ParseACL(), true);

                callback.onRefresh( this, sameUser, null );
            }
        });
    }
}
