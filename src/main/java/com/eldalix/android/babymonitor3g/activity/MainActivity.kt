/*
 * Entry screen hosting the main navigation graph. The start helper launches it, optionally flagged
 * so that onResume pops back to the main fragment and shows a premium upgrade dialog, whose
 * primary button leads on to the subscription screen.
 */
package com.eldalix.android.babymonitor3g.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.navigation.Navigation
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.core.purchases.BillingManager
import com.eldalix.android.babymonitor3g.ui.dialogs.AbstractDialogFragment
import com.eldalix.android.babymonitor3g.ui.dialogs.PremiumDialogFragment
import com.eldalix.android.babymonitor3g.ui.main.MainFragmentDirections

class MainActivity : BaseConnectedFragmentActivity(), AbstractDialogFragment.FinishDialogListener {

    override fun onDialogFinished(tag: String, buttonId: Int) {
        // Reacts only to the primary button of the dialog tagged PremiumDialogFragment; other tags
        // and buttons are ignored.
        if("PremiumDialogFragment" == tag && buttonId == com.eldalix.android.barkio.R.id.dialogPrimaryButton) {
            Navigation.findNavController(this, R.id.nav_host_fragment)
                .navigate(MainFragmentDirections.toSubscriptionFragment())
        }
    }

    companion object {
        fun start(ctx: Context, showsTrialExpired: Boolean) {
            val startIntent = Intent(ctx, MainActivity::class.java)
            if (showsTrialExpired) {
                // The extra is added only when true, since onResume reads it with a false default.
                startIntent.putExtra("showsTrialExpired", true)
            }
            // NEW_TASK allows a start from a non-activity context; CLEAR_TOP removes activities
            // above an existing MainActivity in the task.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            ctx.startActivity(startIntent)
        }

        /**
         * Must stay equal to the literal key written in start.
         */
        const val KEY_SHOWS_TRIAL_EXPIRED = "showsTrialExpired"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Products and prices are refreshed once per creation, with no callback.
        BillingManager.instance.refreshProductsAndPrizes(null)
    }

    override fun onResume() {
        super.onResume()
        if (intent.getBooleanExtra(KEY_SHOWS_TRIAL_EXPIRED, false)) {
            // Pops back to mainFragment, keeping it, before the dialog; the dialog offers a trial
            // only when the last product is eligible.
            Navigation.findNavController(this, R.id.nav_host_fragment).popBackStack(R.id.mainFragment,false)
            val premiumDialogFragment = PremiumDialogFragment.newInstance(
                if (BillingManager.instance.isLastProductEligible()) {
                    PremiumDialogFragment.Type.UPGRADE_OFFER_WITH_TRIAL
                } else {
                    PremiumDialogFragment.Type.UPGRADE_OFFER
                })
            premiumDialogFragment.show(supportFragmentManager, null)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController =
            Navigation.findNavController(this, R.id.nav_host_fragment)
        return navController.navigateUp()
    }
}
