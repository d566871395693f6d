/*
 * Forwards the exception of a Parse function result to a ParseErrorCallback through onParseError,
 * discarding the JSON response.
 */
package app.notify.pairing;

import com.eldalix.ttm.backend.core.callbacks.ParseErrorCallback;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseFunctionCallback;

import org.json.JSONObject;

public final class ParseFailureForwarder implements IParseFunctionCallback {
    private final ParseErrorCallback callback;

    public ParseFailureForwarder(ParseErrorCallback parseErrorCallback) {
        this.callback = parseErrorCallback;
    }

    @Override
    public final void onResult(JSONObject jSONObject, ParseException parseException) {
        // This runs for every result with no check, so the callback must be non-null and receives
        // whatever exception value the result carried.
        this.callback.onParseError(parseException);
    }
}
