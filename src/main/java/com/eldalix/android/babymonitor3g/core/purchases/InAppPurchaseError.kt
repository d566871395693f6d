/*
 * Lists the ways buying or restoring a subscription can fail and maps each to a localized message
 * read through the app context.
 */
package com.eldalix.android.babymonitor3g.core.purchases

import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R

enum class InAppPurchaseError {
    PlayStoreIssue,
    TTMonitorServerIssue,
    PaymentCanceled,
    RestorePlayStoreIssue,
    RestoreTTMonitorServerIssue,
    RestoreNoActiveSubscriptionIssue,

    ;

    /**
     * The when has a branch for every constant, so a new constant needs its own message here;
     * PaymentCanceled returns the same text as RestorePlayStoreIssue.
     */
    fun getErrorMessage(): String {
        return when (this) {
            PlayStoreIssue -> MyApp.getAppContext().getString(R.string.purchase_google_play_error_text)
            TTMonitorServerIssue -> MyApp.getAppContext().getString(R.string.purchase_server_error_text)
            PaymentCanceled -> MyApp.getAppContext()
                .getString(R.string.purchase_restore_google_play_error_text)
            RestorePlayStoreIssue -> MyApp.getAppContext()
                .getString(R.string.purchase_restore_google_play_error_text)
            RestoreTTMonitorServerIssue -> MyApp.getAppContext()
                .getString(R.string.dialog_restore_purchase_failed_message)
            RestoreNoActiveSubscriptionIssue -> MyApp.getAppContext()
                .getString(R.string.purchase_restore_no_active_subscription)
        }
    }

}
