/*
 * Reduces a Parse cloud function result to its exception and passes that to an ErrorCallback,
 * discarding the JSON response.
 */
package app.notify.cloud;

import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseFunctionCallback;

import org.json.JSONObject;

public final class CloudErrorForwarder implements IParseFunctionCallback {
    private final ErrorCallback callback;

    public CloudErrorForwarder(ErrorCallback errorCallback) {
        this.callback = errorCallback;
    }

    @Override
    public final void onResult(JSONObject jSONObject, ParseException parseException) {
        // onError runs for every result, even when parseException is null, and a null callback
        // throws NullPointerException.
        this.callback.onError(parseException);
    }
}
