/*
 * Receives a JSON result together with any ParseException describing a failure.
 */
package com.eldalix.ttm.backend.core.network.parseapi.callbacks;

import com.eldalix.ttm.backend.core.network.parseapi.ParseException;

import org.json.JSONObject;

public interface IParseFunctionCallback {
    void onResult(JSONObject result, ParseException parseException);
}
