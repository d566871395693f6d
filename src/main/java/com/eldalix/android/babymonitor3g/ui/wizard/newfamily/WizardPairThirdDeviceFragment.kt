/*
 * Offers two choices on a screen in the new-family flow: continue creating a family, or go to an
 * existing account. Both buttons are routed through this fragment's onClick, which turns each tap
 * into a numbered wizard event on the default EventBus. Every time the fragment detaches, it
 * announces a rejected family creation.
 */
package com.eldalix.android.babymonitor3g.ui.wizard.newfamily

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.button.MaterialButton
import com.eldalix.android.babymonitor3g.ui.wizard.WizardBaseFragment
import com.eldalix.android.babymonitor3g.ui.wizard.WizardMainFragment
import com.eldalix.android.barkio.R

import app.util.Utilities

import org.greenrobot.eventbus.EventBus

class WizardPairThirdDeviceFragment : WizardBaseFragment(), View.OnClickListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            com.eldalix.android.babymonitor3g.R.layout.fragment_wizard_pair_third_device,
            container,
            false
        )
    }

    override fun onDetach() {
        super.onDetach()
        // Posted on every detach, whichever button was tapped, with an empty name and email under
        // the "new_family_create_rejected" key.
        EventBus.getDefault().post(WizardMainFragment.NewFamilyCreateEvent("new_family_create_rejected", "", ""))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(com.eldalix.android.babymonitor3g.R.id.btnCreateFamilyContinue).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(com.eldalix.android.babymonitor3g.R.id.btnAlreadyHaveAccount).setOnClickListener(this)
        hideImageIfNotFit(
            requireView().findViewById<ConstraintLayout>(com.eldalix.android.babymonitor3g.R.id.mainLayout),
            requireView().findViewById<ImageView>(com.eldalix.android.babymonitor3g.R.id.imageview)
        )
        // Only the icon is changed here; no navigation click listener is attached in this class.
        requireView().findViewById<Toolbar>(com.eldalix.android.babymonitor3g.R.id.wizardToolbar)
            .setNavigationIcon(com.eldalix.android.babymonitor3g.R.drawable.ic_close_cross_grey)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        // Continue sends wizard event 15 and the existing-account button sends 12, the same code
        // the welcome screen sends for its family-account login; any other id matches no branch
        // and does nothing.
        when (v.id) {
            R.id.btnCreateFamilyContinue -> Utilities.sendWizardEvent(15, EventBus.getDefault())
            R.id.btnAlreadyHaveAccount -> Utilities.sendWizardEvent(12, EventBus.getDefault())
        }
    }
}
