package com.eldalix.android.babymonitor3g.core.purchases

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.android.billingclient.api.Purchase
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.ui.purchase.AfterPurchaseFragment
import com.eldalix.android.babymonitor3g.ui.purchase.ThankYouForPurchaseFragment
import com.eldalix.android.babymonitor3g.ui.wizard.WizardLoginWithFamilyAccountFragment
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.app.tasks.purchases.SubscriptionVerificationResult
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback

/**
 * Headless fragment added as a child of the given screen; it shows the post-verification dialogs
 * on its own child manager and removes itself when the flow ends.
 */
class PurchaseFlow : Fragment() {

    private var restorePurchase = false

    private var pendingPurchase: Purchase? = null

    private val billingManager: BillingManager = BillingManager.instance

    private var onStartAction: () -> Unit = { }

    fun finishFlow() {
        // The parent is read before the removal is queued, so the listener is found no matter when
        // that transaction runs.
        val listener = parentFragment as? FinishPurchaseFlowListener
        // Allowing state loss keeps this from throwing when the flow finishes after the host has
        // saved its state.
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()

        listener?.onPurchaseFlowFinished()
    }

    fun startFlowAfterVerification(fragment: Fragment, purchase: Purchase, result: SubscriptionVerificationResult, isUnfinishedPurchase: Boolean, isRestorePurchase: Boolean) {
        addPurchaseScreen(fragment)
        // Deferred to onStart because the add transaction commits asynchronously, and the dialogs
        // below can only go on childFragmentManager once this fragment is attached.
        onStartAction = onStartAction@{
            restorePurchase = isRestorePurchase
            pendingPurchase = purchase

            // With no logged-in account nothing is shown and the flow is never finished.
            val currentAccount = CloudAccount.getLoggedInAccount() ?: return@onStartAction

            when (result.availability) {
                SubscriptionVerificationResult.Availability.available -> currentAccount.run {
                    if (hasEmail()) {
                        uploadPurchase {
                            finishPurchaseFlow(this@PurchaseFlow)
                        }
                    } else if (isUnfinishedPurchase) {
                        AfterPurchaseFragment().apply {
                            arguments = Bundle()
                            isCancelable = false
                            show(this@PurchaseFlow.childFragmentManager, "AfterPurchaseFragment")
                        }
                    } else {
                        showThankYouFragment(this@PurchaseFlow)
                    }
                }

                SubscriptionVerificationResult.Availability.belongsToMe -> currentAccount.run {
                    if (hasEmail()) {
                        uploadPurchase {
                            finishPurchaseFlow(this@PurchaseFlow)
                        }
                    } else if (isUnfinishedPurchase) {
                        AfterPurchaseFragment().apply {
                            arguments = Bundle()
                            isCancelable = false
                            show(this@PurchaseFlow.childFragmentManager, "AfterPurchaseFragment")
                        }
                    } else {
                        showThankYouFragment(this@PurchaseFlow)
                    }
                }

                // The subscription is another user's: log in with its e-mail. Without a userEmail
                // this branch shows nothing and leaves the flow open.
                SubscriptionVerificationResult.Availability.belongsToUser -> result.userEmail?.let {
                    WizardLoginWithFamilyAccountFragment.newInstance(true, it).apply {
                        // The login dialog can be dismissed only when restoring a purchase.
                        isCancelable = restorePurchase
                        show(this@PurchaseFlow.childFragmentManager, "WizardLoginWithFamilyAccountFragment")
                    }
                }

                else -> Unit
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs the pending action once, then resets it so a later restart does not show the
        // screens again.
        onStartAction.invoke()
        onStartAction = { }
    }

    /** After a redeemed code: once attached, thank the user (who still has to sign in) or end the flow. */
    fun startFlowAfterRedeemCode(shouldAuthenticateUser: Boolean) {
        onStartAction = StartFlowAfterRedeemCodeAction(this, shouldAuthenticateUser)
    }

    fun addPurchaseScreen(fragment: Fragment) {
        val tag = "PurchaseScreenFragment"
        val fragmentManager = fragment.childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.add(this, tag).commit()
    }

    private fun uploadPurchase(onSuccess: () -> Unit) {
        // Without a pending purchase nothing is uploaded and onSuccess is never called.
        pendingPurchase?.let {
            billingManager.uploadAndroidPurchase(object : ErrorCallback {
                override fun onError(ex: Exception?) {
                    // A null exception means the upload succeeded; on error the flow stays open
                    // with no feedback.
                    if (ex == null) {
                        MyApp.settingsManager.setSubscriptionGracePeriod("")
                        onSuccess.invoke()
                    }
                }
            }, it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun showThankYouFragment(purchaseFlow: PurchaseFlow) {
            ThankYouForPurchaseFragment().apply {
                isCancelable = false
                show(purchaseFlow.childFragmentManager, "ThankYouForPurchaseFragment")
            }
        }

        fun finishPurchaseFlow(purchaseFlow: PurchaseFlow) {
            purchaseFlow.finishFlow()
        }
    }

    /**
     * Implemented by the parent fragment, which is told when the flow has removed itself.
     */
    interface FinishPurchaseFlowListener {

        fun onPurchaseFlowFinished()
    }
}
