/*
 * Parse installation record under the installations class; building one from an id also stores its
 * encoded fields in the platform keychain under parseInstallation.
 */
package com.eldalix.ttm.backend.core.network.parseapi;

import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.core.keychain.IKeychain;

import org.json.JSONObject;

public class ParseInstallation extends ParseObject {

    public static IKeychain keychain;
    static {
        keychain = PlatformClasses.getInstance().getKeychain();
    }

    public static ParseInstallation current;
    public ParseInstallation(JSONObject data) {
        super("installations", data);
    }

    public ParseInstallation(String installaionId) {
        super("installations");
        put("installationId", installaionId);
        String asStringToStore = ParseSingleton.getInstance().encoder.encode(data).toString();

        keychain.setKey("parseInstallation", asStringToStore);
    }

    @Override
    public String getUrlPath() {
        return "";
    }
}
