/*
 * Holds the subscription read from the account info response; null means the response had none.
 */
package com.eldalix.ttm.backend.app.tasks.cloudaccount;

import com.eldalix.ttm.backend.app.tasks.purchases.ParseUserSubscription;

public class CloudAccountFetchResult {
    public ParseUserSubscription subscription;

    public CloudAccountFetchResult(ParseUserSubscription subscription) {
        this.subscription = subscription;
    }
}
