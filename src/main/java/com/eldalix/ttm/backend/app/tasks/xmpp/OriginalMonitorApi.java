/*
 * Turns Parse cloud function results into callbacks, one for a newly registered XMPP user's
 * credentials and one for the XMPP server address. Each handler checks the exception first and
 * reads fields from the JSON "result" object only when the exception is null. The server handler
 * also keeps the last received host and port in static fields.
 */
package com.eldalix.ttm.backend.app.tasks.xmpp;

import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;

import org.json.JSONObject;

/**
 * <p>Original monitor API functionality for handling Parse cloud results</p>
 */
public class OriginalMonitorApi {

    /**
     * Callback for getting the user from a pairing code.
     */
    public interface GetUserFromPairingCodeCallback {
    }

    /**
     * Callback for getting username and password of a created XMPP account.
     */
    public interface CreateUserCallback {
        void onUserCreated(String username, String password, String domainUsername);
        void onError(ParseException err);
    }


    public interface GetXmppServerCallback {
        void onXmppServer(String host, int port);
    }

    /**
     * Null until a successful server result arrives; the error path does not set them.
     */
    public static String xmppHost;
    public static Integer xmppPort;

    public static void handleCreateUserResult(CreateUserCallback callback, JSONObject jsonObject,
                                       ParseException exception) {
        if(exception != null) {
            if(callback != null) {
                callback.onError(exception);
            }
        } else {
            // Missing keys give empty strings from optString, and a null callback discards both
            // outcomes.
            JSONObject obj = jsonObject.optJSONObject("result");
            String username = obj.optString("username");
            String password = obj.optString("password");
            String jabberDomainUsername = obj.optString("xmppName");
            if(callback != null) {
                callback.onUserCreated(username, password, jabberDomainUsername);
            }
        }
    }
    public static void handleXmppServerResult(GetXmppServerCallback callback, JSONObject result, ParseException exception) {
        if(exception != null) {
            // On error the configured domain and port are reported instead, so the callback still
            // gets a server.
            callback.onXmppServer(TTMonitorApp.getInstance().monitorConfiguration.xmppDomain,
                    TTMonitorApp.getInstance().monitorConfiguration.xmppPort);
        } else {
            JSONObject obj = result.optJSONObject("result");
            xmppHost = obj.optString("host");
            xmppPort = Integer.valueOf(obj.optString("port"));
            callback.onXmppServer(xmppHost, xmppPort);
        }
    }
}
