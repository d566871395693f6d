/*
 * Adapts a Parse cloud function result to a CloudCodeCallback by handing the JSON response, the
 * exception and the callback unchanged to CloudAccountCloudCode.handleFreeTimeResponse.
 */
package app.notify.cloud;

import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccountCloudCode;
import com.eldalix.ttm.backend.core.callbacks.CloudCodeCallback;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseFunctionCallback;

import org.json.JSONObject;

public final class CloudCodeForwarder implements IParseFunctionCallback {
    private final CloudCodeCallback callback;

    public CloudCodeForwarder(CloudCodeCallback cloudCodeCallback) {
        this.callback = cloudCodeCallback;
    }

    @Override
    public final void onResult(JSONObject jSONObject, ParseException parseException) {
        CloudCodeCallback cloudCodeCallback = this.callback;
        // No checks happen here, so success and failure both take this same path and the handler
        // decides how the outcome reaches the callback.
        CloudAccountCloudCode.handleFreeTimeResponse(jSONObject, parseException, cloudCodeCallback);
    }
}
