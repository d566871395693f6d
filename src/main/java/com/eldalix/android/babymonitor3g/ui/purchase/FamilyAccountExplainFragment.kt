/*
 * Shows a fixed explanation of family accounts from its own layout, and dismisses itself when the
 * toolbar's navigation icon is tapped.
 */
package com.eldalix.android.babymonitor3g.ui.purchase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.wizard.WizardBaseFragment

class FamilyAccountExplainFragment : WizardBaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_purchase_family_account_explain, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Because of the ?. call, if the layout has no view with this id, no handler is attached
        // and the toolbar gives no way to close the screen.
        requireView().findViewById<Toolbar>(R.id.wizardToolbar)?.setNavigationOnClickListener {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private companion object
}
