/*
 * Holds process-wide Parse state: the encoder and decoder, configuration, the signed-in user and a
 * delegate that is told about invalid sessions. processResponse turns an HTTP response into a
 * ParseException and logs the user out on certain codes. notifyCallback turns an error into a
 * boolean result.
 */
package com.eldalix.ttm.backend.core.network.parseapi;

import com.eldalix.ttm.backend.core.callbacks.BoolCallback;
import com.eldalix.ttm.backend.core.network.http.HttpResponse;
import com.eldalix.ttm.backend.core.network.parseapi.coders.ParseJSONDecoder;
import com.eldalix.ttm.backend.core.network.parseapi.coders.ParseJSONEncoder;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ParseSingleton {
    public ParseJSONEncoder encoder = new ParseJSONEncoder();
    public ParseJSONDecoder decoder = new ParseJSONDecoder();
    public ParseConfiguration configuration;
    public @Nullable ParseCurrentUser currentUser;
    public IParseSingletonDelegate delegate;
    public com.eldalix.ttm.backend.core.network.requestProcessor.ParseRequestProcessor requestProcessor;

    /**
     * Being volatile lets the double-checked lock in getInstance hand other threads a fully built
     * instance.
     */
    public static volatile ParseSingleton instance;

    @Nonnull
    public static ParseSingleton getInstance() {
        if (instance == null) {
            synchronized (ParseSingleton.class) {
                if (instance == null) {
                    instance = new ParseSingleton();
                }
            }
        }
        return instance;
    }

    public ParseException processResponse(HttpResponse response) {
        ParseException error = ParseException.fromResponse(response);
        // Requiring a clean user means one already marked dirty is not logged out or reported
        // again. Example: code 209 on a clean user sets dirty, logs out and calls
        // onInvalidSession, while code 101 changes nothing.
        if (error != null && currentUser != null && !currentUser.dirty) {
            if (error.code == 206 || error.code == 209) {
                currentUser.dirty = true;
            }
            // Only true here when the line above has just set it, since the outer test required a
            // clean user.
            if (currentUser.dirty) {
                currentUser.logOut();
                if (delegate != null) {
                    delegate.onInvalidSession(currentUser);
                }
            }
        }
        return error;
    }

    public void notifyCallback(BoolCallback callback, ParseException error) {
        boolean success = error == null;
        // A failure is reported as onInvalidSession only while there is a current user.
        if (!success && delegate != null && currentUser != null) {
            delegate.onInvalidSession(currentUser);
        }
        // The delegate is told before the callback runs, and a null error gives true.
        if (callback != null) {
            callback.onResult(success);
        }
    }
}
