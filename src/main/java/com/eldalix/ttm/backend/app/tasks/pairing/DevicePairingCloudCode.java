package com.eldalix.ttm.backend.app.tasks.pairing;

import com.eldalix.ttm.backend.app.tasks.cloudaccount.IRequestDevicePairingCallback;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;

import org.json.JSONObject;

public class DevicePairingCloudCode {

  /**
   * Called when response from server is received. Passes the request id and pairing type of the
   * result, or the error, to the callback.
   */
  public static void handlePairingResponse(
      IRequestDevicePairingCallback callback, JSONObject json, ParseException error) {
    if (error != null) {
      callback.onPairingRequested(null, null, error);
    } else {
      JSONObject result = json.optJSONObject("result");

      String pairingType = result.optString("pairingType");
      String requestId = result.optString("requestId");

      callback.onPairingRequested(requestId, pairingType, null);
    }
  }
}
