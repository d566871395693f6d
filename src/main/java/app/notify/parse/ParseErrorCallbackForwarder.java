/*
 * Reduces a Parse function result to its exception and hands that to an ErrorCallback, ignoring
 * the JSON response.
 */
package app.notify.parse;

import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseFunctionCallback;

import org.json.JSONObject;

public final class ParseErrorCallbackForwarder implements IParseFunctionCallback {
    private final ErrorCallback callback;

    public ParseErrorCallbackForwarder(ErrorCallback errorCallback) {
        this.callback = errorCallback;
    }

    @Override
    public final void onResult(JSONObject jSONObject, ParseException parseException) {
        // There is no null check, so the callback must be set, and a null exception is forwarded
        // as it is.
        this.callback.onError(parseException);
    }
}
