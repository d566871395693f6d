/*
 * Connects the app to Google Play Billing for subscriptions and ties it to the backend purchase
 * service. refreshProductsAndPrizes loads remote config, then promotions, then the backend product
 * list, and updateProductsFromGoogle fills skuDetailsById, which buy and the find methods read.
 * Store results arrive in onPurchasesUpdated and go to handleBillingResponse. That method verifies
 * each purchase with the backend, acknowledges it with the store and reports to the listener.
 * connectBillingClient sets the shared flags billingReady and subscriptionsUnsupported, and work
 * that needs the client goes through executeWhenConnected. Products must be refreshed before buy,
 * which otherwise returns without launching anything.
 */
package com.eldalix.android.babymonitor3g.core.purchases

import com.eldalix.ttm.backend.app.helpers.GetRemoteConfigCallback
import com.eldalix.ttm.backend.app.helpers.RemoteConfig
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingFlowParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.eldalix.android.babymonitor3g.CrashlyticsHelper
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.ttm.backend.app.helpers.GetPromotionsCallback
import com.eldalix.ttm.backend.app.tasks.purchases.GetAvailableInAppPurchasesCallback
import com.eldalix.ttm.backend.app.tasks.purchases.InAppPurchaseService
import com.eldalix.ttm.backend.app.tasks.purchases.PurchaseProduct
import com.eldalix.ttm.backend.app.tasks.purchases.SubscriptionVerificationResult
import com.eldalix.ttm.backend.app.tasks.purchases.VerifyPurchaseForSubscriptionCallback
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback

import java.util.Date

/**
 * User inherits Billing Library features by instantiating BillingClient with the Builder
 * and a PurchasesUpdatedListener to handle purchase updates.
 */
class BillingManager : PurchasesUpdatedListener {

    /**
     * Built in init with this manager as the purchase listener; BillingBuyAction reaches it
     * through the internal visibility.
     */
    internal val billingClient: BillingClient
    /**
     * Set by restorePurchases so that handleBillingResponse does not save the restored purchase's
     * order id as unfinished.
     */
    private var restoringPurchases = false
    /**
     * Null until a setup response of BILLING_UNAVAILABLE sets it to true; it is never reset, so
     * every later connectBillingClient call returns at once.
     */
    private var subscriptionsUnsupported: Boolean? = null

    companion object {
        /**
         * One shared manager, exposed as a plain static field to Java callers; building it needs
         * MyApp's app context.
         */
        @JvmField
        val instance = BillingManager()
    }

    /**
     * Store details keyed by SKU. updateProductsFromGoogle adds and overwrites entries and never
     * clears the map; buy and the find methods read it.
     */
    var skuDetailsById: MutableMap<String, SkuDetails> = mutableMapOf()

    /**
     * Set by buy and cleared after every onPurchasesUpdated call, so each purchase flow reports to
     * at most one listener.
     */
    var purchaseListener: BillingManagerPurchaseListener? = null

    /**
     * True after a setup response of OK and false again once the service disconnects; while it is
     * false, executeWhenConnected and refreshProductsAndPrizes connect first.
     */
    var billingReady = false

    /**
     * Product list from the backend, replaced on each successful fetch; its ids drive the store
     * query and purchase verification.
     */
    private var products: ArrayList<PurchaseProduct> = ArrayList()
    /**
     * Epoch milliseconds of the last successful backend fetch, null before the first one.
     */
    private var lastRefreshTime: Long? = null

    private var purchaseService = InAppPurchaseService()

    /**
     * Pending purchases are enabled, and this manager is the listener, so store results arrive in
     * onPurchasesUpdated.
     */
    init {
        billingClient = BillingClient.newBuilder(MyApp.getAppContext())
            .setListener(this)
            .enablePendingPurchases()
            .build()
    }

    /**
     * The map keeps insertion order, so with several matching SKUs the first one stored wins; the
     * result is null until store details have been loaded.
     */
    fun findMonthlySubscription(): PremiumSubscription? {
        return this.skuDetailsById.entries.firstOrNull { it.value.sku.startsWith("subscription.monthly") }
            ?.let {
                PremiumSubscription(it.value.sku, BillingClient.SkuType.SUBS)
            }
    }

    fun findYearlySubscription(): PremiumSubscription? {
        return this.skuDetailsById.entries.firstOrNull { it.value.sku.startsWith("subscription.yearly") }
            ?.let {
                PremiumSubscription(it.value.sku, BillingClient.SkuType.SUBS)
            }
    }

    /**
     * Prefix match: an id of "sub" also matches a stored "sub.2", and the first such product in
     * list order is returned.
     */
    fun findProductById(productId: String): PurchaseProduct? {
        return this.products.firstOrNull { it.productId.startsWith(productId) }
    }

    /**
     * As a lifecycle observer on start, this connects and then refreshes products with no
     * listener, only to fill the cached data.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    internal fun onStart() {
        this.connectBillingClient({ this.refreshProductsAndPrizes(null) })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    internal fun onStop() {
        // Closes the store connection when the observed lifecycle stops; the next onStart opens it
        // again.
        billingClient.endConnection()
    }

    fun isLastProductEligible(): Boolean {
        // Billing is unavailable on this device.
        if (subscriptionsUnsupported == true) {
            return false
        }

        // Only an introductory-price flag of exactly true counts, so null or false on the last
        // product gives false.
        return products.last().eligibleForIntroductoryPrice == true
    }

    fun refreshProductsAndPrizes(callback: OnPrizesRefreshedListener?) {
        // With billing unavailable, billingReady stays false and the retried call reaches the
        // early return in connectBillingClient, so the recursion ends after one round.
        if (!this.billingReady) {
            this.connectBillingClient({
                this.refreshProductsAndPrizes(callback)
            })
            return
        }

        // Products fetched within the last 15 minutes are reused.
        val hasRecentData =
            this.products.isNotEmpty() && lastRefreshTime?.let { (Date().time - it) < 15 * 60 * 1000L } == true

        // For example, a fetch 10 minutes ago gives 600,000 ms, which is under the 900,000 ms
        // limit, so only the store query runs; an empty product list always fetches again.
        if (hasRecentData) {
            updateProductsFromGoogle(callback)
        } else {
            val productsCallback = GetAvailableInAppPurchasesCallback { products, e ->
                if (e == null) {
                    // The new list replaces the old one before the store query starts; on error
                    // only the failure callback runs.
                    this.products = products!!
                    updateProductsFromGoogle(callback)
                    // The timestamp is set only on success, so after a failed fetch the next
                    // refresh asks the backend again.
                    this.lastRefreshTime = Date().time
                } else {
                    callback?.onPrizesRefreshFailed()
                }
            }
            val service = this.purchaseService
            // Backend chain: remote config, then the promotions derived from it (an empty map when
            // no config comes back), then the product list for the android platform with those
            // promotions.
            service.remoteConfig.provider.fetchConfig(GetRemoteConfigCallback { config ->
                RemoteConfig.getSubscriptionPromotions(GetPromotionsCallback { promotions ->
                    run {
                        service.fetchAvailableInAppPurchases("android", productsCallback, promotions)
                    }
                }, config ?: HashMap<String, String>())
            })
        }
    }

    /**
     * Asks the store for subscription details of every backend product id, stores them, and
     * reports any purchase whose order id matches the one saved as unfinished.
     */
    private fun updateProductsFromGoogle(callback: OnPrizesRefreshedListener?) {
        this.executeWhenConnected {
            val skuList = ArrayList<String>()
            this.products.forEach {
                skuList.add(it.productId)
            }

            val params = SkuDetailsParams.newBuilder()
            params.setSkusList(skuList)
                .setType(BillingClient.SkuType.SUBS)
            val that = this
            // On a non-OK response or a null list, the map is left unchanged and callback is not
            // called.
            this.billingClient.querySkuDetailsAsync(params.build()) { response, skuDetailsList ->
                // Process the result.
                if (response.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    skuDetailsList.forEach {
                        that.skuDetailsById[it.sku] = it
                    }
                    val preferences = MyApp.settingsManager.preferences
                    val unfinishedOrderId =
                        preferences.getString("subscription_unfinished_purchase_id", null)
                    var unfinishedPurchase: Purchase? = null
                    // queryPurchases reads the client's current subscription purchases; with no
                    // saved order id this step is skipped and null is reported.
                    if (!unfinishedOrderId.isNullOrBlank()) {
                        val responses =
                            billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                        unfinishedPurchase = responses.purchasesList.firstOrNull {
                            it.orderId == unfinishedOrderId
                        }
                    }

                    // A null purchase here means no unfinished purchase was found.
                    callback?.onPrizesUpdated(unfinishedPurchase)
                }
            }
        }
    }

    /**
     * Called by the Billing Library when new purchases are detected.
     */
    override fun onPurchasesUpdated(response: BillingResult, purchases: MutableList<Purchase>?) {
        // With no listener set, the result is dropped, though the field is still cleared below.
        this.purchaseListener?.run {
            when (response.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // An OK response is expected to carry the purchases; they pass through server
                    // verification and acknowledgement before the listener hears onPurchased.
                    handleBillingResponse(purchases!!, this)
                }
                // An already owned item is reported as a cancellation, not as an error.
                BillingClient.BillingResponseCode.USER_CANCELED, BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    onCancelled()
                }
                else -> {
                    onError(InAppPurchaseError.PlayStoreIssue)
                }
            }
        }

        this.purchaseListener = null
    }

    /**
     * Refreshes products first so that verification can match purchases to known products, then
     * hands every current subscription purchase to handleBillingResponse.
     */
    fun restorePurchases(listener: BillingManagerPurchaseListener) {
        this.restoringPurchases = true
        refreshProductsAndPrizes(object : BillingManager.OnPrizesRefreshedListener {
            override fun onPrizesUpdated(unfinishedPurchase: Purchase?) {
                this@BillingManager.executeWhenConnected {

                    val response = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                    // An empty list means there is no active subscription, which the restore
                    // reports as its own error.
                    if (response.purchasesList.size > 0) {
                        this@BillingManager.handleBillingResponse(response.purchasesList, listener)
                    } else {
                        listener.onError(InAppPurchaseError.RestoreNoActiveSubscriptionIssue)
                    }
                }
            }

            override fun onPrizesRefreshFailed() {
                // If products cannot be loaded from the backend, the restore reports a server
                // error.
                listener.onError(InAppPurchaseError.RestoreTTMonitorServerIssue)
            }
        })
    }

    /**
     * For each purchase, this saves its order id unless restoring, verifies it with the backend if
     * its SKU is a known product, then acknowledges it with the store and reports to buyListener.
     */
    private fun handleBillingResponse(
        purchases: List<Purchase>, buyListener: BillingManagerPurchaseListener
    ) {
        for (purchase in purchases) {
            if (!restoringPurchases) {
                val orderId = purchase.orderId
                MyApp.settingsManager.setUnfinishedPurchaseId(orderId)
            }

            // Cleared on the first pass, so during a restore only the first purchase skips saving
            // its order id.
            restoringPurchases = false

            // Reports one purchase: an error gives a server error, and a server result leads to
            // acknowledgement when needed and then onPurchased; with all three null, nothing is
            // reported.
            val finishPurchase = { error: Error?,
                                   serverResult: SubscriptionVerificationResult?,
                                   localResult: Purchase? ->
                val ttmListener = buyListener
                if (error != null) {
                    ttmListener.onError(InAppPurchaseError.TTMonitorServerIssue)
                } else if (serverResult != null) {
                    // Acknowledge the purchase if it hasn't already been acknowledged.
                    if (!localResult!!.isAcknowledged) {
                        val acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(localResult.purchaseToken)
                                .build()
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            AcknowledgePurchaseResponseListener { ackPurchaseResult ->
                                run {
                                    // A null or non-OK acknowledgement result is reported as a
                                    // store issue rather than a purchase.
                                    if (ackPurchaseResult?.responseCode != BillingClient.BillingResponseCode.OK) {
                                        ttmListener.onError(InAppPurchaseError.PlayStoreIssue)
                                    } else {
                                        ttmListener.onPurchased(localResult, serverResult)
                                    }
                                }
                            })
                    } else {
                        ttmListener.onPurchased(localResult, serverResult)
                    }
                }
            }

            // first throws NoSuchElementException when no product id equals the SKU, and the catch
            // below turns that into a finish that reports nothing.
            try {
                // Only purchases of known products are verified.
                this.products.first { p -> p.productId == purchase.sku }
                val purchaseToken = purchase.purchaseToken
                val subscriptionId = purchase.sku
                val packageName = MyApp.getAppContext().packageName

                // The backend receives the token, the SKU as the subscription id, and the app's
                // package name.
                purchaseService.verifyPurchaseForSubscription(purchaseToken, subscriptionId, packageName,
                    VerifyPurchaseForSubscriptionCallback { result, error ->
                        run {
                            if (error != null) {
                                // The backend error is wrapped as an Error carrying its text;
                                // finishPurchase only checks that it is non-null.
                                finishPurchase(Error(error.toString()), null, purchase)
                            } else {
                                finishPurchase(null, result, purchase)
                            }
                        }
                    })
            } catch (e: NoSuchElementException) {
                finishPurchase(null, null, null)
            }
        }
    }

    /** Verifies the purchase with the server again, which files it under the signed-in account; callback hears null on success. */
    fun uploadAndroidPurchase(callback: ErrorCallback, purchase: Purchase) {
        // Only the error is forwarded; the verification result is ignored.
        purchaseService.verifyPurchaseForSubscription(purchase.purchaseToken, purchase.sku, MyApp.getAppContext().packageName,
            VerifyPurchaseForSubscriptionCallback { _, error -> callback.onError(error) })
    }

    /**
     * The adapter maps the backend result onto the three outcomes of listener.
     */
    fun redeemPromoCode(code: String, listener: RedeemCodeListener) =
        purchaseService.redeemCode(code, RedeemPromoCodeCallbackAdapter(listener))

    /** Opens the store's purchase screen for the subscription; the outcome goes to listener. */
    fun buy(activity: FragmentActivity?, listener: BillingManagerPurchaseListener, subscription: PremiumSubscription) {
        // Without stored details for the SKU, or without an activity, nothing is launched.
        val skuDetails = skuDetailsById[subscription.sku] ?: return
        // Set before launching so that onPurchasesUpdated can report to it.
        purchaseListener = listener
        executeWhenConnected(BillingBuyAction(this, activity ?: return, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()))
    }

    /**
     * Runs function now when connected, otherwise after a connection attempt that reports OK or
     * BILLING_UNAVAILABLE.
     */
    private fun executeWhenConnected(function: () -> Unit) {
        if (this.billingReady) {
            function()
        } else {
            this.connectBillingClient(function)
        }
    }

    /**
     * Starts a store connection and runs onConnected on OK or on BILLING_UNAVAILABLE; timeouts and
     * disconnections retry with one fewer attempt.
     */
    fun connectBillingClient(onConnected: (() -> Unit)? = null, retries: Int = 3) {
        // With the default of 3, the client is started at most three times: calls with 3, 2 and 1
        // run, and the call with 0 returns here.
        if (retries < 1 || this.subscriptionsUnsupported == true) {
            return
        }

        val retryAction = {
            this.connectBillingClient(onConnected, retries - 1)
        }

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(response: BillingResult) {
                when (response.responseCode) {
                    BillingClient.BillingResponseCode.SERVICE_TIMEOUT, BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                        retryAction()
                    }
                    BillingClient.BillingResponseCode.OK -> {
                        this@BillingManager.billingReady = true
                        onConnected?.invoke()
                    }
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                        this@BillingManager.subscriptionsUnsupported = true
                        onConnected?.invoke()
                    }
                    else -> {
                        // Other setup failures are only logged; onConnected does not run and no
                        // retry follows.
                        CrashlyticsHelper.logExceptionIfEnabled(
                            Exception(
                                "Failed to start billing client connection, reason: ${response.debugMessage}"
                            )
                        )

                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                // Marks the client as not ready, so the next executeWhenConnected or refresh
                // reconnects first.
                this@BillingManager.billingReady = false
            }
        }
        )
    }

    /**
     * Outcomes of redeeming a promo code, as mapped by RedeemPromoCodeCallbackAdapter.
     */
    interface RedeemCodeListener {
        fun onRedeemed(subscribed: Boolean)
        fun onRedeemInvalid()
        fun onRedeemFailed()
    }

    /**
     * Receives the result of one purchase or restore: a verified purchase, an error or a
     * cancellation.
     */
    interface BillingManagerPurchaseListener {
        fun onPurchased(purchase: Purchase, result: SubscriptionVerificationResult)
        fun onError(error: InAppPurchaseError)
        fun onCancelled()
    }

    /**
     * Result of refreshProductsAndPrizes: success carries any unfinished purchase found, and
     * failure means the backend product fetch failed.
     */
    interface OnPrizesRefreshedListener {
        fun onPrizesUpdated(unfinishedPurchase: Purchase?)
        fun onPrizesRefreshFailed()
    }
}
