/*
 * Holds the server's verdict on a store purchase, meaning whom the subscription belongs to if
 * anyone, plus a user email when one is sent. fromJson returns null rather than throwing on bad
 * input.
 */
package com.eldalix.ttm.backend.app.tasks.purchases;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionVerificationResult {

    @Nonnull public Availability availability;
    @Nullable public String userEmail;

    public SubscriptionVerificationResult(Availability availability, String userEmail) {
        this.availability = availability;
        this.userEmail = userEmail;
    }

    @Nullable
    public static SubscriptionVerificationResult fromJson(final JSONObject json) {
        try {
            String availabilityString = json.getString("availability");
            // userEmail is optional, so its absence does not fail parsing.
            String userEmail = json.optString("userEmail");

            Availability availability = null;

            // Only these four strings map to an Availability; any other value leaves availability
            // null.
            switch (availabilityString) {
                case "available":
                    availability = Availability.available;
                    break;
                case "belongsToMe":
                    availability = Availability.belongsToMe;
                    break;
                case "belongsToUser":
                    availability = Availability.belongsToUser;
                    break;
                case "noActiveSubscription":
                    availability = Availability.noActiveSubscription;
                    break;
            }

            // An unknown availability value or a missing availability key yields null, so callers
            // must handle a null result.
            if (availability != null) {
                return new SubscriptionVerificationResult(availability, userEmail);
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public enum Availability {
        available,
        belongsToMe,
        belongsToUser,
        noActiveSubscription
    }
}
