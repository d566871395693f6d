/*
 * A Parse object of class "ParseUserSubscription" that exposes its platform, type and expiration
 * date as typed fields.
 */
package com.eldalix.ttm.backend.app.tasks.purchases;

import com.eldalix.ttm.backend.core.network.parseapi.ParseObject;
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseDate;
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParsePointer;

import org.json.JSONObject;

public class ParseUserSubscription extends ParseObject {
    // region Fields
    public String platform = (String) data.get("platform");
    public String type = (String) data.get("type");
    public ParseDate expirationDate = (ParseDate) data.get("expirationDate");
    // endregion

    // region Initialization
    public ParseUserSubscription(JSONObject jsonObject) {
        super("ParseUserSubscription", jsonObject);
        ParsePointer user = (ParsePointer) data.get("user");
    }
    // endregion
}
