/*
 * Parses account-related cloud function responses into typed CloudCodeCallback results: the
 * account info response yields a CloudAccountFetchResult holding the subscription, and the
 * free-time response yields a Long. A non-null exception is forwarded with a null result. Parsing
 * errors are printed and passed on as the error.
 */
package com.eldalix.ttm.backend.app.tasks.cloudaccount;

import com.eldalix.ttm.backend.app.tasks.purchases.ParseUserSubscription;
import com.eldalix.ttm.backend.core.callbacks.CloudCodeCallback;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudAccountCloudCode {

    /**
     * completion is null-checked only on the exception path. A result without a subscription entry
     * produces a fetch result whose subscription is null, which the synchronization provider
     * treats as having no subscription.
     */
    public static void handleFetchResponse(CloudCodeCallback<CloudAccountFetchResult> completion, JSONObject response, ParseException exception) {
        if (exception != null) {
            if (completion != null) {
                completion.onComplete(null, exception);
            }
            return;
        }


        try {
            JSONObject result = response.optJSONObject("result");

            JSONObject subscriptionDict = result.optJSONObject("subscription");
            ParseUserSubscription subscription = subscriptionDict != null ? new ParseUserSubscription(subscriptionDict) : null;

            CloudAccountFetchResult fetchResult = new CloudAccountFetchResult(subscription);
            completion.onComplete(fetchResult, null);

        } catch (Exception e) {
            e.printStackTrace();
            completion.onComplete(null, e);
        }
    }

    public static void handleFreeTimeResponse(JSONObject response, ParseException e, CloudCodeCallback<Long> completion) {

        if (e != null) {
            completion.onComplete(null, e);
            return;
        }

        try {
            JSONObject result = response.getJSONObject("result");
            // getLong throws when freeTime is absent or not numeric, so the caller gets an error
            // rather than a zero.
            long freeTime = result.getLong("freeTime");
            completion.onComplete(freeTime, null);
        } catch (JSONException e1) {
            e1.printStackTrace();
            completion.onComplete(null, e1);
        }

    }
}
