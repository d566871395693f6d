/*
 * Routes a Parse cloud function result into CloudAccountCloudCode.handleFreeTimeResponse together
 * with the CloudCodeCallback captured at construction, leaving all reading of the response and
 * exception to that method.
 */
package app.notify.cloud;

import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccountCloudCode;
import com.eldalix.ttm.backend.core.callbacks.CloudCodeCallback;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseFunctionCallback;

import org.json.JSONObject;

public final class CloudCodeRetryForwarder implements IParseFunctionCallback {
    private final CloudCodeCallback callback;

    public CloudCodeRetryForwarder(CloudCodeCallback cloudCodeCallback) {
        this.callback = cloudCodeCallback;
    }

    @Override
    public final void onResult(JSONObject jSONObject, ParseException parseException) {
        CloudCodeCallback cloudCodeCallback = this.callback;
        // Nothing is filtered or transformed before the handler runs, the same as in
        // CloudCodeForwarder.
        CloudAccountCloudCode.handleFreeTimeResponse(jSONObject, parseException, cloudCodeCallback);
    }
}
