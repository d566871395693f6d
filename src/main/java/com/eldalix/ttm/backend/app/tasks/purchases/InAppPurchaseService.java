/*
 * Talks to Parse cloud functions for in-app purchases: fetching the products on offer, verifying a
 * store purchase and redeeming a promo code. Each request builds a parameter map, calls
 * ParseCloud.callFunction and hands the reply to a handler that turns it into a callback result. A
 * successful redeem first synchronizes the cloud account and broadcasts a sync message before
 * reporting back, as does a successful handleAccountSyncResponse. The shared RemoteConfig is taken
 * from the app singleton when the service is constructed.
 */
package com.eldalix.ttm.backend.app.tasks.purchases;

import com.eldalix.ttm.backend.app.Singletons;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.helpers.RemoteConfig;
import com.eldalix.ttm.backend.app.helpers.RemoteConfigProvider;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization.CloudAccountSyncItem;
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;

import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseService {

    // region Dependencies
    @Nonnull public RemoteConfig remoteConfig;
    // endregion

    // region Initialization
    @Nonnull
    public InAppPurchaseService() {
        TTMonitorApp app = TTMonitorApp.getInstance();
        RemoteConfig config;
        // Lazily creates the app-wide remote config on first use
        synchronized (app) {
            // Locking on the app object means concurrent constructions build only one
            // RemoteConfig, and every later service reuses it.
            if (app.remoteConfig == null) {
                PlatformClasses classes = PlatformClasses.getInstance();
                RemoteConfigProvider provider;
                try {
                    // The provider class comes from PlatformClasses and is instantiated
                    // reflectively; any failure surfaces as an unchecked RuntimeException, so
                    // construction fails.
                    provider = classes.remoteConfigProviderClass.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException();
                }
                app.remoteConfig = new RemoteConfig(provider);
            }
            config = app.remoteConfig;
        }
        remoteConfig = config;
    }
    // endregion

    // region Handle Redeem Code response
    public void handleRedeemCodeResponse(@Nonnull RedeemCodeCallback callback,
                                         @Nullable JSONObject result,
                                         @Nullable ParseException e) {
        // A server error is mapped by its message text: "expired" and "unknown_code" get their own
        // errors, anything else becomes failed, and the callback reports no pending transfer.
        if (e != null) {
            RedeemCodeError error;
            switch (e.getMessage()) {
                case "expired":
                    error = RedeemCodeError.expired;
                    break;
                case "unknown_code":
                    error = RedeemCodeError.unknownCode;
                    break;
                default:
                    error = RedeemCodeError.failed;
                    break;
            }
            callback.onRedeemCodeResult(false, error);
        } else {
            // Runs after the account sync. A sync error reports failed; otherwise the flag is true
            // only when a logged-in account exists, has an active subscription and has no email.
            // Premium activation is logged in both cases, after the callback.
            ErrorCallback callback1 = error -> {
                if (error != null) {
                    callback.onRedeemCodeResult(false, RedeemCodeError.failed);
                } else {
                    CloudAccount account = CloudAccount.getLoggedInAccount();
                    callback.onRedeemCodeResult(account != null && account.isSubscriptionActive() && !account.hasEmail(), null);
                }
                logPremiumActivated();
            };
            // The account is re-synced so the redeemed subscription is reflected; the sync message
            // goes out only when that sync succeeded, and the outcome reaches callback1 either
            // way.
            Singletons.cloudAccountSyncManager.synchronize(CloudAccountSyncItem.CLOUD_ACCOUNT, error -> {
                if (error == null) {
                    Singletons.cloudAccountSyncManager.sendSyncMessage(CloudAccountSyncItem.CLOUD_ACCOUNT);
                }
                callback1.onError(error);
            });
        }
    }

    public void redeemCode(@Nonnull String code, @Nonnull RedeemCodeCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        // The reply is passed to handleRedeemCodeResponse together with the caller's callback.
        ParseCloud.callFunction("redeemPromoCode", params, (result, e) -> handleRedeemCodeResponse(callback, result, e));
    }

    /**
     * Follows the same sync-then-broadcast sequence as a successful redeem, but the caller gets
     * the raw sync error, or the ParseException itself when the cloud call failed.
     */
    public void handleAccountSyncResponse(@Nonnull ErrorCallback callback,
                                          @Nullable JSONObject result,
                                          @Nullable ParseException e) {
        if (e == null) {
            Singletons.cloudAccountSyncManager.synchronize(CloudAccountSyncItem.CLOUD_ACCOUNT, error -> {
                if (error == null) {
                    Singletons.cloudAccountSyncManager.sendSyncMessage(CloudAccountSyncItem.CLOUD_ACCOUNT);
                }
                callback.onError(error);
            });
        } else {
            callback.onError(e);
        }
    }
    // endregion

    // region Purchases
    public void fetchAvailableInAppPurchases(@Nonnull String platform, @Nonnull GetAvailableInAppPurchasesCallback callback, @Nonnull ArrayList promotions) {
        HashMap<String, Object> params = new HashMap<>();
        // The promotions list is sent as a JSON array alongside the platform name.
        params.put("promotions", new JSONArray(promotions));
        params.put("platform", platform);
        ParseCloud.callFunction("getAvailableInAppPurchases", params, (result, e) -> {
            if (e != null) {
                callback.onAvailableInAppPurchases(null, e);
            } else {
                try {
                    // Expects a reply shaped as result.subscriptionProducts; a missing key throws
                    // JSONException, which is reported with a null list.
                    JSONArray container = result.getJSONObject("result").getJSONArray("subscriptionProducts");
                    ArrayList<PurchaseProduct> products = new ArrayList<>();
                    for (int i = 0; i < container.length(); i++) {
                        PurchaseProduct product = PurchaseProduct.fromJson(container.getJSONObject(i));
                        // Entries that fromJson cannot parse come back null and are dropped, so
                        // the list may be shorter than the array or even empty.
                        if (product != null) products.add(product);
                    }
                    callback.onAvailableInAppPurchases(products, null);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    callback.onAvailableInAppPurchases(null, e1);
                }
            }
        });
    }

    /**
     * Asks the server whether the store purchase gives an active subscription, and to whom.
     */
    public void verifyPurchaseForSubscription(@Nonnull String purchaseToken, @Nonnull String subscriptionId, @Nonnull String packageName,
                                              @Nonnull VerifyPurchaseForSubscriptionCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("purchaseToken", purchaseToken);
        params.put("subscriptionId", subscriptionId);
        params.put("packageName", packageName);
        ParseCloud.callFunction("verifyPurchaseForSubscription", params, (result, e) -> verifyPurchaseForSubscription(callback, result, e));
    }

    /**
     * Unwraps the "result" object. fromJson can return null, which gives the callback a null
     * result with a null error. Any server error is replaced by a generic "Verification failed"
     * exception.
     */
    public static void verifyPurchaseForSubscription(@Nonnull VerifyPurchaseForSubscriptionCallback callback, @Nullable JSONObject result, @Nullable ParseException e) {
        if (e == null) {
            try {
                callback.onVerificationResult(SubscriptionVerificationResult.fromJson(result.getJSONObject("result")), null);
            } catch (JSONException e1) {
                callback.onVerificationResult(null, e1);
            }
        } else {
            callback.onVerificationResult(null, new Exception("Verification failed"));
        }
    }
    // endregion

    // region Analytics
    public final void logPremiumActivated() {
        AnalyticsEventLogger logger = AnalyticsEventLogger.getInstance();
        CloudAccount account = CloudAccount.getLoggedInAccount();
        // Divides getFreeTime() by 3,600,000; for example 5,400,000 gives 1.5, which is logged as
        // trial_time_remaining.
        Float trialTimeRemaining = account.getFreeTime() / 3600000.0f;

        HashMap<String, Object> params = new HashMap<>();
        params.put("trial_time_remaining", trialTimeRemaining);
        logger.inbound.logEvent("premium_activated", params);
    }
    // endregion
}
