/*
 * A purchasable product as described by the server, with an optional free-trial length and unit.
 * fromJson builds one from a JSON entry and returns null instead of throwing when required fields
 * are absent.
 */
package com.eldalix.ttm.backend.app.tasks.purchases;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONObject;

public class PurchaseProduct {
    @Nonnull public String productId;
    @Nullable public Integer trialDuration;
    @Nullable public TrialPeriod trialPeriod;
    public boolean eligibleForIntroductoryPrice;

    public PurchaseProduct(String productId, String platform, Integer trialDuration, TrialPeriod trialPeriod, boolean eligibleForIntroductoryPrice) {
        this.productId = productId;
        this.trialDuration = trialDuration;
        this.trialPeriod = trialPeriod;
        this.eligibleForIntroductoryPrice = eligibleForIntroductoryPrice;
    }

    public static PurchaseProduct fromJson(final JSONObject json) {
        try {
            String productId = json.getString("productId");
            String platform = json.getString("platform");
            // A missing eligibility flag counts as false.
            boolean eligibleForIntroductoryPrice = json.optBoolean("isEligibleForIntroductoryPrice", false);

            Integer trialDuration = null;
            TrialPeriod trialPeriod = null;
            String trialPeriodString = json.optString("trialPeriod");
            if (trialPeriodString != null) {
                // trialDuration is read with optInt, which yields 0 when the key is absent; a
                // period string other than day, week or month leaves trialPeriod null.
                trialDuration = json.optInt("trialDuration");
                switch (trialPeriodString) {
                    case "day":
                        trialPeriod = TrialPeriod.day;
                        break;
                    case "week":
                        trialPeriod = TrialPeriod.week;
                        break;
                    case "month":
                        trialPeriod = TrialPeriod.month;
                        break;
                }
            }

            return new PurchaseProduct(productId, platform, trialDuration, trialPeriod, eligibleForIntroductoryPrice);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
