/*
 * Shows a thank-you screen after a purchase, with a check that may hide the image. When Continue
 * is tapped, it passes a new after-purchase screen to the showDialogFragment extension through the
 * parent fragment manager.
 */
package com.eldalix.android.babymonitor3g.ui.purchase

import android.os.Bundle
import com.eldalix.android.babymonitor3g.extensions.showDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.wizard.WizardBaseFragment

class ThankYouForPurchaseFragment : WizardBaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_purchase_thank_you, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mainLayout = requireView().findViewById<ConstraintLayout>(R.id.mainLayout)
        val imageView = requireView().findViewById<ImageView>(R.id.imageView)
        // The same root layout and image ids are used as in AfterPurchaseFragment, so both screens
        // share the inherited image check.
        hideImageIfNotFit(mainLayout, imageView)

        requireView().findViewById<MaterialButton>(R.id.buttonThankYouContinue).setOnClickListener {
            openAfterPurchaseScreen(this)
        }
    }

    override fun onDestroyView() = super.onDestroyView()

    private companion object {
        fun openAfterPurchaseScreen(fragment: ThankYouForPurchaseFragment) {
            // Unlike the openers in AfterPurchaseFragment, this builds a new instance on every tap
            // without looking for an existing one by tag.
            val afterPurchaseFragment = AfterPurchaseFragment().apply {
                arguments = Bundle()
                // With isCancelable false, the back button and taps outside the dialog do not
                // dismiss the after-purchase screen.
                isCancelable = false
            }

            fragment.showDialogFragment(fragment.parentFragmentManager, afterPurchaseFragment, true)
        }
    }
}
