/*
 * Turns a Parse function result into an error report by passing only the exception to an
 * ErrorCallback; the JSON body is ignored.
 */
package app.notify.commands;

import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseFunctionCallback;

import org.json.JSONObject;

public final class CommandErrorForwarder implements IParseFunctionCallback {
    private final ErrorCallback callback;

    public CommandErrorForwarder(ErrorCallback errorCallback) {
        this.callback = errorCallback;
    }

    @Override
    public final void onResult(JSONObject jSONObject, ParseException parseException) {
        // The callback is dereferenced with no null check, and the exception is passed on whatever
        // its value, null included.
        this.callback.onError(parseException);
    }
}
