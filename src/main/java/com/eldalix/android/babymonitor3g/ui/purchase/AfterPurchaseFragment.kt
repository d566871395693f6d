/*
 * Shows the screen that follows a purchase, with two buttons that open either the family account
 * setup screen or an explanation of family accounts. Each opener works through the parent fragment
 * manager. It first looks for a fragment tagged with that class's simple name and creates a new
 * one only when none is found. Either fragment is then handed to the showDialogFragment extension.
 * The inherited image check runs once the view exists.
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
import com.eldalix.android.babymonitor3g.ui.wizard.WizardCreateFamilyAccountFragment

class AfterPurchaseFragment : WizardBaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_purchase_after, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireView() throws outside the view lifecycle, so these listeners are attached here
        // rather than in onCreateView.
        requireView().findViewById<MaterialButton>(R.id.btnSetUpFamilyAccount).setOnClickListener {
            openCreateFamilyAccount(this)
        }

        requireView().findViewById<MaterialButton>(R.id.btnWhatIsFamilyAccount).setOnClickListener {
            openFamilyAccountExplain(this)
        }

        val mainLayout = requireView().findViewById<ConstraintLayout>(R.id.mainLayout)
        val imageView = requireView().findViewById<ImageView>(R.id.imageView)
        // The root layout and the image are passed together, because the inherited helper needs
        // both to decide about the image.
        hideImageIfNotFit(mainLayout, imageView)
    }

    override fun onDestroyView() = super.onDestroyView()

    private companion object {

        fun openFamilyAccountExplain(fragment: AfterPurchaseFragment) {
            // If a fragment tagged with the class simple name already exists, that existing
            // instance is passed on instead of a new one being built.
            val explainFamilyAccountFragment =
                fragment.parentFragmentManager.findFragmentByTag(FamilyAccountExplainFragment::class.simpleName)
                    ?: FamilyAccountExplainFragment()

            fragment.showDialogFragment(fragment.parentFragmentManager, explainFamilyAccountFragment, true)
        }

        fun openCreateFamilyAccount(fragment: AfterPurchaseFragment) {
            val createFamilyAccountFragment =
                fragment.parentFragmentManager.findFragmentByTag(WizardCreateFamilyAccountFragment::class.simpleName)
                    ?: WizardCreateFamilyAccountFragment().apply {
                        // The flag is set only on a newly built fragment. A reused instance keeps
                        // whatever arguments it already had.
                        val args = Bundle()
                        args.putBoolean("isShownOutsideWizard", true)
                        arguments = args
                    }
            fragment.showDialogFragment(fragment.parentFragmentManager, createFamilyAccountFragment, true)
        }
    }
}
