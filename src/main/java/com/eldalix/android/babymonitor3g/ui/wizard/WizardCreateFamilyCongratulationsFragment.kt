/*
 * Shows a congratulations screen after a family account is created, and its Done button closes the
 * flow around it. If the activity holds a fragment tagged "wizardMainFragment", Done removes that
 * fragment and navigates to the main fragment. Otherwise a PurchaseFlow parent, if there is one,
 * is told to finish.
 */
package com.eldalix.android.babymonitor3g.ui.wizard

import android.os.Bundle
import androidx.navigation.findNavController
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.button.MaterialButton
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.core.purchases.PurchaseFlow
import com.eldalix.android.babymonitor3g.ui.main.MainFragmentDirections

class WizardCreateFamilyCongratulationsFragment : WizardBaseFragment() {
    companion object {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_wizard_create_family_account_congratulations,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back presses and outside taps cannot dismiss this screen, so leaving it goes through the
        // Done button.
        setCancelable(false)

        view.findViewById<MaterialButton>(R.id.btnDone).setOnClickListener {


            val fragmentHost =
                activity?.supportFragmentManager
                    ?.findFragmentByTag("wizardMainFragment")

            // The tagged fragment is present only when the wizard host is open, and that decides
            // which way Done exits.
            if (fragmentHost != null) {
                activity?.supportFragmentManager?.beginTransaction()?.let { transaction ->
                    transaction.remove(fragmentHost)
                    // Allowing state loss lets the removal go through even after the activity has
                    // saved its state, where a plain commit would throw.
                    transaction.commitAllowingStateLoss()
                }

                activity?.let {
                    // Navigation uses the activity's nav_host_fragment controller and the global
                    // action to the main fragment, after the wizard host removal has been queued.
                    it.findNavController(R.id.nav_host_fragment).navigate(
                        MainFragmentDirections.globalToMainFragment()
                    )
                }
            } else {
                (parentFragment as? PurchaseFlow)?.finishFlow()
            }

        }


        hideImageIfNotFit(
            view.findViewById<ConstraintLayout>(R.id.mainLayout),
            view.findViewById<ImageView>(R.id.imageview)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
