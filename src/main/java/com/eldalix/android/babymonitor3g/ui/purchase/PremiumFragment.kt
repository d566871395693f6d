/*
 * Shows the premium subscription offer screen: it loads prices from the shared `BillingManager`,
 * fills the monthly and yearly buttons with trial titles, prices and a yearly saving, and starts
 * purchase, restore or promo-code redemption. Billing results come back through `purchaseListener`
 * or a `RedeemCodeListener`, and successes are handed to `PurchaseFlow`. When `MonitorService`
 * reports the station as ready, the chosen subscription or promo code is parked in the
 * activity-scoped `PurchaseViewModel` and a monitoring-will-stop dialog is shown. Confirming it in
 * `onDialogFinished` disconnects the session and resumes the parked action. `close` either
 * restarts `MainActivity` or pops the back stack, then resets every view model field.
 */
package com.eldalix.android.babymonitor3g.ui.purchase

import android.app.ProgressDialog
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.android.billingclient.api.Purchase
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.activity.MainActivity
import com.eldalix.android.babymonitor3g.core.purchases.BillingManager
import com.eldalix.android.babymonitor3g.core.purchases.InAppPurchaseError
import com.eldalix.android.babymonitor3g.core.purchases.PremiumSubscription
import com.eldalix.android.babymonitor3g.core.purchases.PurchaseFlow
import com.eldalix.android.babymonitor3g.helpers.BackButtonListener
import com.eldalix.android.babymonitor3g.service.MonitorService
import com.eldalix.android.babymonitor3g.ui.dialogs.AbstractDialogFragment
import com.eldalix.android.babymonitor3g.ui.dialogs.CommonDialog
import com.eldalix.android.babymonitor3g.ui.dialogs.PremiumDialogFragment
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.babymonitor3g.ui.wizard.WizardBaseFragment
import com.eldalix.android.babymonitor3g.utils.TimeUtilities
import com.eldalix.android.babymonitor3g.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.app.tasks.purchases.SubscriptionVerificationResult
import com.eldalix.ttm.backend.app.tasks.purchases.TrialPeriod
import com.eldalix.ttm.backend.app.tasks.stations.babystation.DisconnectFromBabyStationCallback
import com.eldalix.ttm.backend.database.model.DbUserSubscription
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import com.eldalix.android.babymonitor3g.extensions.createSlideAnimation
import com.eldalix.android.babymonitor3g.extensions.setToolbarMenu
import com.eldalix.android.babymonitor3g.extensions.getPrivacyPolicyUrl
import com.eldalix.android.babymonitor3g.extensions.setWindowColor
import com.eldalix.android.babymonitor3g.extensions.showDialogFragment

class PremiumFragment : WizardBaseFragment(), AbstractDialogFragment.FinishDialogListener, BackButtonListener, PurchaseFlow.FinishPurchaseFlowListener {

    /**
     * Scoped to the activity, so `subscriptionLoaded`, `purchaseRestored` and the pending
     * `subscription` / `productId` outlive this fragment's view; `close` is the one place that
     * clears all four.
     */
    private val viewModel by activityViewModels<PurchaseViewModel>()
    /**
     * One flow per fragment instance, used both after a verified purchase and after a redeemed
     * promo code.
     */
    private val purchaseFlow = PurchaseFlow()
    /**
     * Assigned in `onViewCreated` before any menu, price or purchase callback can use it.
     */
    private lateinit var billingClient: BillingManager
    /**
     * A single non-cancelable dialog shared by restore, purchase and promo redemption; the
     * listener callbacks or `onPurchaseFlowFinished` dismiss it.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Kept only so `onStop` can dismiss a popup that is still open.
     */
    private var menuPopup: MyDroppyMenuPopup? = null

    /**
     * Shared by `buy` and `restorePurchases`; the error and cancel paths reset
     * `subscriptionLoaded` so `onResume` does not show the progress dialog again.
     */
    private val purchaseListener = object : BillingManager.BillingManagerPurchaseListener {
        override fun onPurchased(purchase: Purchase, result: SubscriptionVerificationResult) {
            // Passes this fragment, which implements `PurchaseFlow.FinishPurchaseFlowListener`,
            // together with the verification result, with both unfinished and restore flags set to
            // false.
            purchaseFlow.startFlowAfterVerification(fragment = this@PremiumFragment, purchase = purchase, result = result, isUnfinishedPurchase = false, isRestorePurchase = false)
        }

        override fun onError(error: InAppPurchaseError) {
            viewModel.subscriptionLoaded = false
            progressDialog?.dismiss()
            val message = error.getErrorMessage()
            // The message is read before posting, and the dialog is shown on the UI thread; if the
            // activity is already gone, nothing is shown.
            activity?.runOnUiThread {
                CommonDialog.showFailureDialog(requireActivity(), message = message)
            }
        }

        override fun onCancelled() {
            viewModel.subscriptionLoaded = false
            progressDialog?.dismiss()
        }
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // Only the bottom slide-in resource gets the custom slide animation; every other
        // transition uses the default.
        return if (nextAnim == R.anim.slide_in_bottom) {
            createSlideAnimation(this, enter, nextAnim)
        } else {
            super.onCreateAnimation(transit, enter, nextAnim)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_premium, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.parent_station_primary, null))

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar?.let {
            it.setNavigationIcon(R.drawable.ic_close_cross)
            it.setNavigationOnClickListener { close() }
            // Every toolbar menu item opens the same popup, because the clicked item is not
            // checked.
            setToolbarMenu(it, R.menu.menu_premium, object : Toolbar.OnMenuItemClickListener {
                override fun onMenuItemClick(p0: MenuItem?): Boolean {
                    // Item ids 1 and 2 must match the branches of the listener below: restore and
                    // promo code.
                    val builder = MyDroppyMenuPopup.MyBuilder(activity!!, requireView().findViewById(R.id.menuAnchor))
                    builder.addItem(1, getString(R.string.button_restore_purchase))
                    builder.addItem(2, getString(R.string.enter_promo_code_title))

                    builder.basicItemListener = { itemId, _ ->
                        when (itemId) {
                            1 -> {
                                // The progress dialog is shown before restoring and is dismissed
                                // by `purchaseListener` or `onPurchaseFlowFinished`.
                                progressDialog?.show()
                                billingClient.restorePurchases(purchaseListener)
                            }
                            2 -> showRedeemPromoCodeDialog()
                        }
                    }

                    val menu = builder.build()
                    menu.setDisplayMode(PSDisplayMode.NORMAL)
                    menu.show()

                    menuPopup = menu
                    return true
                }
            })
        }

        billingClient = BillingManager.instance
        // Not cancelable, so the user cannot dismiss it while a subscription is being activated.
        progressDialog = ProgressDialog(requireActivity(), R.style.RoundedAlertDialog).apply {
            setMessage(getString(R.string.dialog_progress_activating_subscription))
            setCancelable(false)
        }

        hideImageIfNotFit(requireView().findViewById(R.id.mainLayout), requireView().findViewById(R.id.imageView))

        // The locale selects the privacy policy URL, which is formatted into the HTML terms string
        // together with the terms-of-service URL.
        val locale = resources.configuration.locale
        val privacyPolicyUrl = getPrivacyPolicyUrl(locale)
        val tos = getString(R.string.terms_and_conditions_subtitle, getString(R.string.terms_of_service_url), privacyPolicyUrl)

        val tvLegal = requireView().findViewById<AppCompatTextView>(R.id.tvPrivacyPolicy)
        tvLegal.text = Html.fromHtml(tos)

        // Link taps open the in-app web view instead of a browser; returning true marks the click
        // as handled.
        BetterLinkMovementMethod.linkifyHtml(requireView().findViewById<AppCompatTextView>(R.id.tvPrivacyPolicy)).setOnLinkClickListener { _, url ->
            openWebView(url)
            true
        }

        // The spinner shows until prices arrive. The buttons are `INVISIBLE` rather than `GONE`,
        // so they keep their layout space.
        requireView().findViewById<ProgressBar>(R.id.progressBarPrizes).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressBarPrizes).indeterminateDrawable.setColorFilter(ContextCompat.getColor(context!!, R.color.white), PorterDuff.Mode.SRC_IN)
        requireView().findViewById<LinearLayout>(R.id.btnYearly).visibility = View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.btnMonthly).visibility = View.INVISIBLE

        // The callback can run after the fragment is detached, which is why `onPrizesUpdated`
        // checks `isAdded`. A refresh failure shows the Google Play error dialog.
        billingClient.refreshProductsAndPrizes(object : BillingManager.OnPrizesRefreshedListener {
            override fun onPrizesRefreshFailed() {
                displayCannotGetPrizes()
            }

            override fun onPrizesUpdated(purchase: Purchase?) {
                // Without this check, `requireView` would throw once the fragment is no longer
                // added.
                if (!isAdded) return

                requireView().findViewById<ProgressBar>(R.id.progressBarPrizes).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.btnYearly).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.btnMonthly).visibility = View.VISIBLE

                // When the billing manager reports the last product as eligible, the title is
                // trial text from the product with id "subscription.monthly". A missing product or
                // trial field gives an empty title through `getTrialPeriodText`.
                val title1 = if (billingClient.isLastProductEligible()) {
                    val monthlyProduct = billingClient.findProductById("subscription.monthly")
                    getTrialPeriodText(monthlyProduct?.trialPeriod, monthlyProduct?.trialDuration)
                } else {
                    getString(R.string.monthly_plan_title)
                }
                requireView().findViewById<AppCompatTextView>(R.id.monthlyTitle).text = title1
                // The subtitle is the monthly price string, then " / ", then the localized month
                // word.
                requireView().findViewById<AppCompatTextView>(R.id.monthlySubTitle).text =
                    StringBuilder().append(billingClient.findMonthlySubscription()?.getPrice())
                        .append(" / ")
                        .append(getString(R.string.month))
                        .toString()

                // Same choice as for the monthly title, using the product with id
                // "subscription.yearly".
                val title2 = if (billingClient.isLastProductEligible()) {
                    val yearlyProduct = billingClient.findProductById("subscription.yearly")
                    getTrialPeriodText(yearlyProduct?.trialPeriod, yearlyProduct?.trialDuration)
                } else {
                    getString(R.string.annual_plan_title)
                }
                requireView().findViewById<AppCompatTextView>(R.id.yearlyTitle).text = title2
                requireView().findViewById<AppCompatTextView>(R.id.yearlySubTitle).text =
                    StringBuilder().append(billingClient.findYearlySubscription()?.getPrice())
                        .append(" / ")
                        .append(getString(R.string.year))
                        .toString()

                requireView().findViewById<AppCompatTextView>(R.id.tvSave).visibility = View.VISIBLE
                // Saving of the yearly plan against twelve monthly payments, 0 when a price is missing
                val monthlyPrice = billingClient.findMonthlySubscription()?.getPriceAmountMicros()?.toDouble()
                val yearlyPrice = billingClient.findYearlySubscription()?.getPriceAmountMicros()?.toDouble()
                var savePercent = 0.0
                if (monthlyPrice != null && yearlyPrice != null) {
                    // Example: monthly 4,990,000 micros gives 59,880,000 per year; a yearly price
                    // of 39,990,000 gives (59,880,000 − 39,990,000) / 59,880,000 × 100 ≈ 33.2.
                    val monthlyPerYear = monthlyPrice * 12
                    savePercent = (monthlyPerYear - yearlyPrice) / monthlyPerYear * 100
                }
                // `toInt` truncates the saving, so 33.2 shows as 33, and " %" is appended after
                // the formatted string.
                val checkboxSaveText = StringBuilder().append(getString(R.string.title_premium_subscription_save, savePercent.toInt().toString()))
                    .append(" %")
                    .toString()
                requireView().findViewById<AppCompatTextView>(R.id.tvSave).text = checkboxSaveText

                // The station state is read once, when prices load, and both click handlers use
                // that snapshot. The promo dialog instead reads the live value when it is
                // confirmed.
                val isStationReady = MonitorService.isStationReady
                requireView().findViewById<LinearLayout>(R.id.btnMonthly).setOnClickListener {
                    // Parks the subscription and clears `productId`, so `onDialogFinished` takes
                    // the `PremiumSubscription` branch after the user confirms.
                    if (isStationReady) {
                        viewModel.subscription = billingClient.findMonthlySubscription()
                        viewModel.productId = null
                        showMonitoringWillStopDialog()
                    } else {
                        startPurchase(billingClient.findMonthlySubscription())
                    }
                }

                requireView().findViewById<LinearLayout>(R.id.btnYearly).setOnClickListener {
                    if (isStationReady) {
                        viewModel.subscription = billingClient.findYearlySubscription()
                        viewModel.productId = null
                        showMonitoringWillStopDialog()
                    } else {
                        startPurchase(billingClient.findYearlySubscription())
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // `startPurchase` sets this flag before opening billing. When the user comes back, the
        // progress dialog is shown once and the flag is cleared.
        if (viewModel.subscriptionLoaded) {
            progressDialog?.show()
            viewModel.subscriptionLoaded = false
        }
    }

    override fun onStop() {
        super.onStop()
        menuPopup?.dismiss(false)
    }

    override fun onPurchaseFlowFinished() {
        // Dismisses only when the dialog is showing, then leaves the screen through `close`.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
        }

        close()
    }

    override fun onBackPressed(): Boolean {
        // Back goes through `close`, so the view model is reset; returning true consumes the
        // event.
        close()
        return true
    }

    override fun configureDialogWindow() {
        // Clears both translucent flags before colouring the window with `primary_dark`.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        activity?.window?.apply {
            setWindowColor(this, requireActivity(), R.color.primary_dark)
        }
    }

    /**
     * Only the primary button of `PremiumDialogFragment` is handled. Any other action leaves the
     * parked selection in place until `close` clears it.
     */
    override fun onDialogFinished(dialogId: String, actionTypeId: Int) {
        when (dialogId) {
            "PremiumDialogFragment" -> {
                when (actionTypeId) {
                    R.id.dialogPrimaryButton -> {
                        val progress = ProgressDialog(requireActivity(), R.style.RoundedAlertDialog)
                        progress.setMessage(getString(R.string.disconnecting))
                        progress.setCancelable(false)
                        progress.show()

                        // Disconnects the first parent-station session before resuming the parked
                        // action.
                        val session = MonitorService.parentStation.getFirstSession() ?: return
                        session.disconnectFromBabyStation(object : DisconnectFromBabyStationCallback {
                            override fun onCompletion(error: Boolean) {
                                // Set whatever the error flag says, so the next `close` restarts
                                // `MainActivity` instead of popping the back stack.
                                viewModel.purchaseRestored = true
                                progress.dismiss()

                                // The subscription wins over the promo code. Callers set only one
                                // of them, and if both are null nothing happens.
                                when (val data = viewModel.subscription ?: viewModel.productId) {
                                    is PremiumSubscription -> {
                                        startPurchase(data)
                                    }
                                    is String -> {
                                        redeemPromoCode(data)
                                    }
                                }
                            }
                        })
                    }
                }
            }
        }
    }

    fun close() {
        // After a disconnect, the back stack cannot simply be popped, so the main activity is
        // started again and this one is finished.
        if (viewModel.purchaseRestored) {
            activity?.let {
                MainActivity.start(it, false)
                it.finish()
            }
        } else {
            findNavController().popBackStack()
        }

        // Cleared after navigating, so the next time the screen opens it starts without a pending
        // purchase, progress or restart.
        viewModel.subscriptionLoaded = false
        viewModel.purchaseRestored = false
        viewModel.subscription = null
        viewModel.productId = null
    }

    private fun openWebView(url: String) {
        findNavController().navigate(PremiumFragmentDirections.ActionSubscriptionFragmentToWebViewFragment(url))
    }

    /**
     * Posted to the UI thread; the dialog's positive action dismisses it.
     */
    private fun displayCannotGetPrizes() {
        activity?.runOnUiThread {
            val message = getString(R.string.purchase_google_play_error_text)
            CommonDialog.showFailureDialog(requireActivity(), message = message, positiveReaction = { dismiss() })
        }
    }

    private fun getTrialPeriodText(trialPeriod: TrialPeriod?, trialDuration: Int?): String {
        // Returns an empty string when either value is missing. Otherwise the plural comes from
        // the duration, for example week and 2 use `free_trial_weeks` with quantity 2.
        if (trialPeriod == null || trialDuration == null) return ""
        return when (trialPeriod) {
            TrialPeriod.day -> resources.getQuantityString(R.plurals.free_trial_days, trialDuration, trialDuration)
            TrialPeriod.week -> resources.getQuantityString(R.plurals.free_trial_weeks, trialDuration, trialDuration)
            TrialPeriod.month -> resources.getQuantityString(R.plurals.free_trial_months, trialDuration, trialDuration)
        }
    }

    private fun showRedeemPromoCodeDialog() {
        // The validator returns null for non-blank input and the hint text otherwise; a non-null
        // result is the error message.
        CommonDialog.showEditTextDialog(activity = activity!!,
                title = getString(R.string.enter_promo_code_title), validator = { if (it?.isNotBlank() == true) null else getString(R.string.invalid_promo_code_input_hint) },
                onConfirm = { promoCode ->
                    if (MonitorService.isStationReady) {
                        // Parks the code and clears `subscription`, so `onDialogFinished` takes
                        // the `String` branch.
                        viewModel.productId = promoCode
                        viewModel.subscription = null
                        showMonitoringWillStopDialog()
                    } else {
                        redeemPromoCode(promoCode)
                    }
                }, positiveTitle = getString(R.string.button_redeem), negativeTitle = getString(R.string.button_cancel),
                hint = getString(R.string.promo_code_hint), icon = R.drawable.ic_dialog_promo_code_circled)
    }

    private fun showMonitoringWillStopDialog() {
        // Shown in the child fragment manager; its result arrives through `onDialogFinished`.
        val dialog = PremiumDialogFragment.newInstance(PremiumDialogFragment.Type.MONITORING_WILL_STOP)
        showDialogFragment(childFragmentManager, dialog, true)
    }

    private fun redeemPromoCode(promoCode: String?) {
        // Shown before the request; each of the three listener outcomes dismisses it.
        progressDialog?.show()
        val callbackListener = object : BillingManager.RedeemCodeListener {
            override fun onRedeemed(shouldAuthenticate: Boolean) {
                progressDialog?.dismiss()

                // The expiration date of the logged-in account's current subscription, formatted
                // into the success message.
                val validUntil = CloudAccount.getLoggedInAccount()!!.userSubscriptionDao.findCurrent()!!.get(DbUserSubscription.expirationDate)

                // Tapping OK registers this fragment as the purchase screen, then starts the flow,
                // passing on whether authentication is needed.
                CommonDialog.showIconDialog(activity = activity!!, title = getString(R.string.dialog_promo_success_title), message = getString(R.string.dialog_promo_success_message, TimeUtilities.formatDate(validUntil)),
                        positiveReaction = {
                            purchaseFlow.addPurchaseScreen(this@PremiumFragment)
                            purchaseFlow.startFlowAfterRedeemCode(shouldAuthenticate)
                        }, positiveTitle = getString(R.string.button_ok), icon = R.drawable.ic_dialog_promo_code_success_circled)
            }

            override fun onRedeemFailed() {
                progressDialog?.dismiss()

                // A generic failure dialog, as opposed to the invalid-code dialog below.
                CommonDialog.showFailureDialog(activity = activity!!)
            }

            override fun onRedeemInvalid() {
                progressDialog?.dismiss()
                CommonDialog.showFailureDialog(activity = activity!!, title = getString(R.string.invalid_promo_code_title), message = getString(R.string.invalid_promo_code_message))
            }
        }
        // The code is passed as its string form.
        billingClient.redeemPromoCode(promoCode.toString(), callbackListener)
    }

    private fun startPurchase(subscription: PremiumSubscription?) {
        // A missing subscription is ignored. The flag is set before `buy` so `onResume` shows
        // progress when the billing UI returns.
        subscription ?: return
        viewModel.subscriptionLoaded = true
        billingClient.buy(activity, purchaseListener, subscription)
    }
}
