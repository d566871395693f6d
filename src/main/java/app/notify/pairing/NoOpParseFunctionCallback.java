/*
 * Provides a shared Parse function callback that ignores every result, for calls whose response
 * and exception are not needed.
 */
package app.notify.pairing;

import com.eldalix.ttm.backend.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseFunctionCallback;

import org.json.JSONObject;

public final class NoOpParseFunctionCallback implements IParseFunctionCallback {
    /**
     * Single shared instance; the private constructor allows no others, and with no state it can
     * be reused across calls.
     */
    public static final NoOpParseFunctionCallback instance = new NoOpParseFunctionCallback();

    private NoOpParseFunctionCallback() {
    }

    @Override
    public final void onResult(JSONObject jSONObject, ParseException parseException) {
    }
}
