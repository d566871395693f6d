/*
 * Builds a premium or purchase dialog on top of AbstractDialogFragment. newInstance stores a Type
 * name in the arguments. onCreate reads that name back and sets the inherited title, message,
 * button labels and image for that variant. It also installs a click listener that reports the
 * clicked view id through dismissWithResult.
 */
package com.eldalix.android.babymonitor3g.ui.dialogs

import android.os.Bundle
import android.view.View
import com.eldalix.android.babymonitor3g.R

class PremiumDialogFragment : AbstractDialogFragment() {
    companion object {
        fun newInstance(type: Type): PremiumDialogFragment {
            val fragment = PremiumDialogFragment()
            val args = Bundle()
            // An enum's default toString() returns its name, which is what onCreate compares
            // against.
            args.putString("dialog_type", type.toString())
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If arguments are null, no text or listener is set at all. If the key is missing, the
        // type defaults to UPGRADE_OFFER.
        arguments?.let {
            val type = it.getString("dialog_type", Type.UPGRADE_OFFER.name)
            if (type == Type.UPGRADE_OFFER.name) {
                title = getString(R.string.purchase_dialog_title)
                message = getString(R.string.purchase_dialog_message)
                primaryButtonText = getString(R.string.purchase_dialog_button)
                secondaryButtonText = getString(R.string.button_not_now)
                imageResId = R.drawable.img_buy_subscription_dialog
            } else if (type == Type.UPGRADE_OFFER_WITH_TRIAL.name) {
                title = getString(R.string.purchase_dialog_with_trial_title)
                message = getString(R.string.purchase_dialog_with_trial_message)
                primaryButtonText = getString(R.string.purchase_dialog_with_trial_button)
                secondaryButtonText = getString(R.string.button_not_now)
                imageResId = R.drawable.img_buy_subscription_dialog
                // Only the trial variant sets overlayText, and it uses a fixed English string
                // rather than a string resource.
                overlayText = "Limited offer"
            } else if (type == Type.MONITORING_WILL_STOP.name) {
                title = getString(R.string.purchase_dialog_stop_monitoring_title)
                message = getString(R.string.purchase_dialog_stop_monitoring_message)
                primaryButtonText = getString(R.string.button_got_it)
                secondaryButtonText = getString(R.string.button_cancel)
                imageResId = R.drawable.img_buy_subscription_dialog
            }

            // This listener is set for any non-null arguments, even when the type string matches
            // no branch. The result key is the class simple name, and the value is the id of the
            // clicked button.
            buttonClickListener = View.OnClickListener {
                dismissWithResult(PremiumDialogFragment::class.java.simpleName, it.id)
            }
        }
    }

    enum class Type {
        UPGRADE_OFFER,
        UPGRADE_OFFER_WITH_TRIAL,
        MONITORING_WILL_STOP,
    }
}
