/*
 * Forwards the exception from a Parse function result to an optional ErrorCallback, dropping the
 * JSON response.
 */
package app.notify.pairing;

import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseFunctionCallback;

import org.json.JSONObject;

public final class NullableErrorForwarder implements IParseFunctionCallback {
    private final ErrorCallback callback;

    public NullableErrorForwarder(ErrorCallback errorCallback) {
        this.callback = errorCallback;
    }

    @Override
    public final void onResult(JSONObject jSONObject, ParseException parseException) {
        ErrorCallback errorCallback = this.callback;
        // A null callback turns the result into a no-op instead of throwing; the exception itself
        // is still forwarded when it is null.
        if (errorCallback != null) {
            errorCallback.onError(parseException);
        }
    }
}
