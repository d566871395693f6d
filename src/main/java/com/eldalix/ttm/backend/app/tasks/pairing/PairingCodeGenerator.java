/*
 * Turns a cloud pairing-code response into a code string for the caller and stores the whole
 * result object in user defaults under "pairingCode". An error is forwarded unchanged; on success
 * the value is stored before the callback runs, and a null callback is allowed on both paths.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.core.UserDefaults;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;

import org.json.JSONObject;

public class PairingCodeGenerator {

    public UserDefaults userDefaults;

    public PairingCodeGenerator() {
        this.userDefaults = TTMonitorApp.getInstance().userDefaults;
    }

    public void handlePairingCodeResponse(IGeneratePairingCodeCallback callback, JSONObject data, ParseException e) {
        if (e != null) {
            if (callback != null) {
                callback.onError(e);
            }
        } else {
            JSONObject pairingCodeRawObject = data.optJSONObject("result");

            // optString returns an empty string rather than null when "code" is absent.
            String pairingCodeString = pairingCodeRawObject.optString("code");
            userDefaults.putValue("pairingCode", pairingCodeRawObject.toString(), false);
            if (callback != null) {
                callback.onCodeGenerated(pairingCodeString);
            }
        }
    }
}
