/*
 * Keeps purchase screen state in a ViewModel, so the product id, the loaded subscription and the
 * load and restore flags survive configuration changes.
 */
package com.eldalix.android.babymonitor3g.ui.purchase

import androidx.lifecycle.ViewModel
import com.eldalix.android.babymonitor3g.core.purchases.PremiumSubscription

class PurchaseViewModel : ViewModel() {
    var productId: String? = null
    var subscription: PremiumSubscription? = null
    var subscriptionLoaded: Boolean = false
    var purchaseRestored: Boolean = false
}
