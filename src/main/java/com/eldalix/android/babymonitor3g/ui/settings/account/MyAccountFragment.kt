/*
 * Shows the signed-in cloud account as a list: an info card followed by action rows for upgrading,
 * restoring purchases, logging in and logging out. onViewCreated builds the row items once and
 * installs a single click listener that picks the action by matching the clicked adapter item
 * against those row fields. updateItems rebuilds the list from CloudAccount.getLoggedInAccount()
 * on resume, on account-change callbacks and after an embedded login finishes. The fragment is a
 * CloudAccount listener only between onResume and onPause, so changes made while paused are picked
 * up by the refresh in onResume. Renaming the family starts from an overflow popup on the info
 * card.
 */
package com.eldalix.android.babymonitor3g.ui.settings.account

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.core.purchases.BillingManager
import com.eldalix.android.babymonitor3g.core.purchases.InAppPurchaseError
import com.eldalix.android.babymonitor3g.core.purchases.PurchaseFlow
import com.eldalix.android.babymonitor3g.ui.base_fragment.BaseFragment
import com.eldalix.android.babymonitor3g.ui.dialogs.CommonDialog
import com.eldalix.android.babymonitor3g.ui.main.MainFragmentDirections
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.babymonitor3g.ui.settings.account.items.MyAccountRowItem
import com.eldalix.android.babymonitor3g.ui.wizard.WizardLoginWithFamilyAccountFragment
import com.eldalix.android.babymonitor3g.utils.TimeUtilities
import com.eldalix.android.babymonitor3g.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccountListener
import com.eldalix.ttm.backend.app.tasks.purchases.SubscriptionVerificationResult
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback
import com.eldalix.ttm.backend.core.network.parseapi.ParseCurrentUser

/**
 * Serves as the login listener for the embedded login screen and as a CloudAccount listener; both
 * paths end in updateItems.
 */
open class MyAccountFragment : BaseFragment(), WizardLoginWithFamilyAccountFragment.OnLoginListener, CloudAccountListener {

    /**
     * Assigned once per view in onViewCreated; the click listener's when compares the clicked item
     * against these row fields, so updateItems must add these same instances for taps to be
     * recognised.
     */
    private lateinit var billingManager: BillingManager
    private lateinit var upgradeToPremiumRow: MyAccountRowItem
    private lateinit var restorePurchasesRow: MyAccountRowItem
    private lateinit var logInRow: MyAccountRowItem
    private lateinit var resetRow: MyAccountRowItem
    private lateinit var logOutRow: MyAccountRowItem
    /**
     * Holds the most recently shown overflow popup so that onStop can dismiss it.
     */
    private var overflowPopup: MyDroppyMenuPopup? = null

    /**
     * Created with the fragment rather than the view, so it outlives view recreation; updateItems
     * attaches it to the RecyclerView again each time.
     */
    private var itemAdapter: FastItemAdapter<AbstractItem<*>> = FastItemAdapter()

    /**
     * Created on the first login tap and reused afterwards, so later taps add the same login
     * screen instance.
     */
    private var loginFragment: WizardLoginWithFamilyAccountFragment? = null
    /**
     * True from a restore tap until the billing listener reports back; every listener callback
     * clears it, and taps made in between do nothing.
     */
    private var restoringPurchase = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_account, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        // Matches the addListener in onResume, so account callbacks arrive only while the screen
        // is resumed.
        CloudAccount.listeners.removeListener(this)
    }

    override fun onResume() {
        super.onResume()

        // Refreshes before registering, so changes missed while paused are shown even if no
        // further callback arrives.
        updateItems()

        CloudAccount.listeners.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        overflowPopup?.dismiss(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A tap anywhere on the toolbar pops the back stack, not only on a navigation icon.
        requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            title = getString(R.string.my_account)
            setOnClickListener {
                this@MyAccountFragment.findNavController().popBackStack()
            }
        }

        billingManager = BillingManager.instance

        upgradeToPremiumRow =
            MyAccountRowItem(getString(R.string.button_upgrade_to_premium), R.drawable.ic_my_account_premium_star)
        restorePurchasesRow =
            MyAccountRowItem(getString(R.string.button_restore_purchase), R.drawable.ic_my_account_restore_purchases)
        logInRow =
            MyAccountRowItem(getString(R.string.button_login), R.drawable.ic_my_account_log_in)
        resetRow =
            MyAccountRowItem(getString(R.string.button_reset_account), null)
        logOutRow =
            MyAccountRowItem(getString(R.string.button_logout), R.drawable.ic_my_account_logout)

        // Returns true for the action rows below; for any other item, such as the info card,
        // handled becomes false.
        itemAdapter.onClickListener = { _, _, _, position ->
            var handled = true
            val item = itemAdapter.adapterItems[position]
            when (item) {
                logInRow -> {
                    if (loginFragment == null) {
                        loginFragment = WizardLoginWithFamilyAccountFragment.newInstance(
                            shownOutsideWizard = true,
                            existingEmail = ""
                        )
                    }

                    loginFragment?.let {
                        // Set on every tap so that onLoggedIn reaches this fragment, which then
                        // removes the screen and refreshes.
                        it.loginListener = this
                        SlideANewFragment.addScreen(
                            this,
                            parentFragmentManager,
                            it
                        )
                    }
                }
                upgradeToPremiumRow -> {
                    findNavController().navigate(ActionOnlyNavDirections(R.id.action_myAccountFragment_to_subscriptionFragment))
                    // The premium-banner event is logged with source "account" after navigating to
                    // the subscription screen.
                    AnalyticsEventLogger.getInstance().logPremiumBannerClicked("account")
                }
                logOutRow -> {
                    activity?.let {
                        CommonDialog.showMessageDialog(
                            requireActivity(),
                            getString(R.string.dialog_message_really_log_out),
                            {
                                // Runs only when the user confirms the dialog.
                                doLogout()
                            },
                            getString(R.string.dialog_title_really_log_out),
                            getString(R.string.button_logout)
                        )
                    }
                }
                resetRow -> {
                    activity?.let {
                        CommonDialog.showMessageDialog(
                            requireActivity(),
                            "R.string.dialog_message_really_reset_account",
                            {
                                // Confirming this dialog runs the same doLogout path as the logout
                                // row.
                                doLogout()
                            },
                            "R.string.dialog_title_really_reset_account",
                            getString(R.string.button_reset)
                        )
                    }
                }
                restorePurchasesRow -> {
                    // Starts a restore only when none is pending; the flag is set before the
                    // dialog and the billing call.
                    if (!restoringPurchase) {
                        restoringPurchase = true

                        val dialog =
                            ProgressDialog(activity, R.style.RoundedAlertDialog).apply {
                                setMessage(getString(R.string.dialog_progress_restoring_purchase))
                                // Not cancelable, so the dialog stays up until one of the listener
                                // callbacks dismisses it.
                                setCancelable(false)
                                show()
                            }

                        billingManager.restorePurchases(
                            object : BillingManager.BillingManagerPurchaseListener {

                                // Dismisses the progress dialog first, then shows a failure dialog
                                // whose title depends on the error kind.
                                override fun onError(error: InAppPurchaseError) {
                                    dialog.dismiss()
                                    displayRestorePurchaseFailedDialog(error)
                                    restoringPurchase = false
                                }

                                override fun onCancelled() {
                                    dialog.dismiss()
                                    restoringPurchase = false
                                }

                                override fun onPurchased(
                                    purchase: Purchase,
                                    result: SubscriptionVerificationResult
                                ) {
                                    // Only while attached are the dialog dismissed and the
                                    // post-verification purchase flow started; restoringPurchase
                                    // is cleared in either case.
                                    activity?.let {
                                        dialog.dismiss()

                                        // Flagged as a restore and as not an unfinished purchase,
                                        // so the shared purchase flow can handle it as a restored
                                        // purchase.
                                        PurchaseFlow().startFlowAfterVerification(
                                            fragment = this@MyAccountFragment,
                                            purchase = purchase,
                                            result = result,
                                            isUnfinishedPurchase = false,
                                            isRestorePurchase = true
                                        )
                                    }
                                    restoringPurchase = false
                                }
                            }
                        )
                    }
                }
                else -> {
                    handled = false
                }
            }

            handled
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .apply {
                layoutManager = LinearLayoutManager(activity)
                // With no item animator, the clear-and-add rebuild in updateItems redraws at once
                // instead of animating each change.
                itemAnimator = null
                // Nested scrolling is turned off so the list does not start nested scroll events
                // of its own.
                isNestedScrollingEnabled = false
                adapter = itemAdapter
            }
    }

    /**
     * Posts the refresh to the UI thread because updateItems changes adapter contents; if the
     * fragment is detached, nothing runs.
     */
    override fun onAccountChanged() {
        activity?.runOnUiThread {
            updateItems()
        }
    }

    /**
     * Removes the login screen added from the login row (when one was created), then rebuilds the
     * list for the now-logged-in account.
     */
    override fun onLoggedIn() {
        loginFragment?.let {
            SlideANewFragment.removeScreen(parentFragmentManager, it)
        }

        updateItems()
    }

    /**
     * Row choice per account: subscribed with email gives card plus logout; not subscribed without
     * email gives card, upgrade, restore and login. Login and logout depend on opposite results of
     * hasEmail, so exactly one of them appears.
     */
    private fun updateItems() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .apply {
                // Reattaches the adapter in case the RecyclerView was recreated since
                // onViewCreated.
                adapter = itemAdapter
            }

        // With no logged-in account it returns here, leaving whatever items the adapter already
        // holds.
        val loggedInAccount = CloudAccount.getLoggedInAccount() ?: return
        activity?.runOnUiThread {
            // Clears and re-adds so that rows such as upgrade and restore go away once the
            // subscription becomes active.
            itemAdapter.clear()
            itemAdapter.add(MyAccountInfoCard(loggedInAccount))
            if (!loggedInAccount.isSubscriptionActive) {
                itemAdapter.add(upgradeToPremiumRow)
                itemAdapter.add(restorePurchasesRow)
            }
            if (!loggedInAccount.hasEmail()) {
                itemAdapter.add(logInRow)
            }
            if (loggedInAccount.hasEmail()) {
                itemAdapter.add(logOutRow)
            }
        }
    }

    /**
     * Shows a progress dialog, signs out, and on the callback dismisses the dialog and navigates
     * to the main fragment.
     */
    private fun doLogout() {
        val dialog = ProgressDialog(activity, R.style.RoundedAlertDialog).apply {
            setMessage(getString(R.string.button_logout))
            show()
        }
        // Navigates to the get-started wizard whatever messageOrNull holds, on the UI thread (the
        // callback comes off it). The progress dialog is dismissed first.
        CloudAccount.signOut(object : ErrorCallback {
            // The callback only dismisses the dialog and navigates; a non-null exception is not
            // shown to the user.
            override fun onError(messageOrNull: java.lang.Exception?) {
                activity?.runOnUiThread {
                    dialog.dismiss()
                    activity?.let {
                        it.findNavController(R.id.nav_host_fragment).navigate(MainFragmentDirections.globalToMainFragment())
                    }
                }
            }
        })
    }

    /**
     * Pre-fills the dialog with the current name; a rename is sent only when an account is logged
     * in and the entered text is not blank.
     */
    private fun openRenameFamilyDialog(currentName: String) {
        activity?.let { activity ->
            CommonDialog.showEditTextDialog(
                activity = activity,
                title = getString(R.string.rename_family_dialog_title),
                message = getString(R.string.rename_family_dialog_message),
                hint = getString(R.string.hint_family_name),
                initialText = currentName,
                positiveTitle = getString(R.string.button_rename),
                negativeTitle = getString(R.string.button_cancel),
                onConfirm = { value ->
                    if (CloudAccount.getLoggedInAccount() != null && value != null && value.isNotBlank()) {
                        CloudAccount.setFamilyName(value.toString(), object : ErrorCallback {
                            override fun onError(messageOrNull: Exception?) {
                                // A null exception means success and nothing is shown; a non-null
                                // one shows a failure dialog on the UI thread.
                                if (messageOrNull != null) {
                                    this@MyAccountFragment.activity?.runOnUiThread {
                                        CommonDialog.showFailureDialog(
                                            this@MyAccountFragment.activity!!,
                                            message = getString(R.string.rename_family_failed_dialog_message)
                                        )
                                    }
                                }
                            }
                        })
                    }
                },
                icon = R.drawable.ic_dialog_edit_circled
            )
        }
    }

    /**
     * RestoreNoActiveSubscriptionIssue gets its own title and every other error gets the generic
     * restore-failed title; the message always comes from error.getErrorMessage().
     */
    private fun displayRestorePurchaseFailedDialog(error: InAppPurchaseError) {
        val title = when (error) {
            InAppPurchaseError.RestoreNoActiveSubscriptionIssue ->
                getString(R.string.purchase_restore_no_active_subscription_title)
            else ->
                getString(R.string.dialog_restore_purchase_failed_title)
        }

        // Posted to the UI thread and shown on the current activity; the caller has already
        // dismissed the progress dialog.
        activity?.runOnUiThread {
            CommonDialog.showFailureDialog(activity!!, title, error.getErrorMessage())
        }
    }

    /**
     * Declared inner so that it can use the fragment's activity, overflowPopup and
     * openRenameFamilyDialog; it binds the account object it was created with.
     */
    private inner class MyAccountInfoCard(
        private val account: CloudAccount
    ) : AbstractItem<MyAccountInfoCard.ViewHolder>() {

        override fun getViewHolder(v: View): ViewHolder {
            return ViewHolder(v)
        }

        override val layoutRes: Int
            get() = R.layout.item_my_account_info_card

        override val type: Int
            get() = R.id.fastadapter_txt_header_manage_devices_my_devices

        override fun bindView(holder: ViewHolder, payloads: List<Any>) {
            super.bindView(holder, payloads)

            // Subscribed accounts show the premium title and star and hide the free-time line;
            // others show the trial title and a free-time line.
            if (account.isSubscriptionActive) {
                holder.accountType.text =
                    MyApp.getAppContext().getString(R.string.premium_title)

                holder.freeTimeLeft.visibility = View.GONE
                holder.premiumStar.visibility = View.VISIBLE
            } else {
                holder.accountType.text =
                    MyApp.getAppContext().getString(R.string.trial_account)

                // Set to the no-free-time text first and only replaced when minutes remain.
                holder.freeTimeLeft.text =
                    MyApp.getAppContext().getString(R.string.no_free_time_remaining)

                val remainingFreeTime = account.freeTime
                // For example, freeTime 90 is formatted by TimeUtilities.formatPrettyMinutes(90,
                // false) and shown in free_time_remaining, while 0 or a negative value keeps the
                // no-free-time text.
                if (remainingFreeTime > 0) {
                    val prettyMinString = TimeUtilities.formatPrettyMinutes(remainingFreeTime, false)

                    holder.freeTimeLeft.text =
                        MyApp.getAppContext().getString(R.string.free_time_remaining, prettyMinString)
                }
            }

            if (account.hasEmail()) {
                holder.email.visibility = View.VISIBLE
                (ParseCurrentUser.getCurrentUser().data.get("email") as String?)?.let {
                    holder.email.text = it
                }
            } else {
                holder.email.visibility = View.GONE
            }

            // A family name shows both the name and the overflow icon, which opens the rename
            // menu; without one both are hidden.
            if (account.familyName != null) {
                holder.familyName.text = account.familyName
                holder.familyName.visibility = View.VISIBLE
                holder.overflowIcon.visibility = View.VISIBLE
                holder.overflowIcon.setOnClickListener {
                    context?.let {
                        // A new popup is built on each tap, and only the renameFamily menu item
                        // does anything.
                        val popupMenu = MyDroppyMenuPopup.MyBuilder(activity!!, holder.overflowIcon).apply {
                            addMenuResource(R.menu.menu_my_account_overflow)
                            basicItemListener = { itemId, _ ->
                                if (itemId == R.id.renameFamily) {
                                    val currentFamilyName =
                                        CloudAccount.getLoggedInAccount()?.familyName.orEmpty()
                                    openRenameFamilyDialog(currentFamilyName)
                                }
                            }
                        }.build()

                        popupMenu.setDisplayMode(PSDisplayMode.NORMAL)
                        popupMenu.show()

                        // Stored so that onStop can dismiss it if the fragment stops while the
                        // popup is open.
                        overflowPopup = popupMenu
                    }
                }
            } else {
                holder.familyName.visibility = View.GONE
                holder.overflowIcon.visibility = View.GONE
            }
        }

        /**
         * Looks up each view once when the holder is created; bindView then only sets text and
         * visibility.
         */
        inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
            val accountType: TextView = mView.findViewById(R.id.tvAccountType)
            val familyName: TextView = mView.findViewById(com.eldalix.android.barkio.R.id.tvFamilyName)
            val freeTimeLeft: TextView = mView.findViewById(R.id.tvFreeTimeLeft)
            val email: TextView = mView.findViewById(R.id.tvEmail)
            val overflowIcon: AppCompatImageView = mView.findViewById(R.id.overFlowIcon)
            val premiumStar: AppCompatImageView = mView.findViewById(R.id.icPremiumStar)
        }
    }

    companion object
}
