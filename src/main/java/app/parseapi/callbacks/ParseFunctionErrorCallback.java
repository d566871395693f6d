/*
 * Adapts a Parse function callback to an ErrorCallback by passing on only the exception and
 * dropping the JSON response.
 */
package app.parseapi.callbacks;

import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseFunctionCallback;

import org.json.JSONObject;

public final class ParseFunctionErrorCallback implements IParseFunctionCallback {
    private final ErrorCallback callback;

    @Override
    public final void onResult(JSONObject response, ParseException exception) {
        // Read into a local before the null check; with no callback the result is ignored, and the
        // exception is forwarded as given, even when null.
        ErrorCallback callback = this.callback;
        if (callback != null) {
            callback.onError(exception);
        }
    }

    public ParseFunctionErrorCallback(ErrorCallback callback) {
        this.callback = callback;
    }
}
