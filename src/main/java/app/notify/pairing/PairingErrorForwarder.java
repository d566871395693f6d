/*
 * Passes the exception from a Parse function result to an ErrorCallback, ignoring the JSON
 * response.
 */
package app.notify.pairing;

import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseFunctionCallback;

import org.json.JSONObject;

public final class PairingErrorForwarder implements IParseFunctionCallback {
    private final ErrorCallback callback;

    public PairingErrorForwarder(ErrorCallback errorCallback) {
        this.callback = errorCallback;
    }

    @Override
    public final void onResult(JSONObject jSONObject, ParseException parseException) {
        // Unlike NullableErrorForwarder, no null check guards the callback, so a null callback
        // makes this throw NullPointerException.
        this.callback.onError(parseException);
    }
}
