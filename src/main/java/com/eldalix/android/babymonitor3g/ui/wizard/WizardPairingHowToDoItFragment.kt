/*
 * Fills the two step TextViews of a pairing instruction screen with localized text that carries an
 * inline icon, then passes the root layout and animation view to the base class helper
 * hideImageIfNotFit. The layout is inflated in onCreateView, and all the span work happens in
 * onViewCreated, once the views exist and can report their line heights.
 */
package com.eldalix.android.babymonitor3g.ui.wizard

import android.os.Bundle
import com.eldalix.android.babymonitor3g.extensions.setIcon
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.toSpannable

import com.airbnb.lottie.LottieAnimationView
import com.eldalix.android.babymonitor3g.R

class WizardPairingHowToDoItFragment : WizardBaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wizard_pairing_how_to_do_it, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // One tinted drawable is built here and reused for both steps; context!! throws if the
        // fragment is not attached, which does not happen during onViewCreated.
        val displayDrawable = context!!.getDrawable(R.drawable.ic_wizard_display_code)!!.apply {
            setTint(ContextCompat.getColor(context!!, R.color.black_54))
        }

        val description1Span = getString(R.string.wizard_how_to_do_it_description_1).toSpannable()
        // The span is built from a plain string resource, and setIcon receives this step's own
        // lineHeight, so each TextView gets its own value.
        description1Span.setIcon(
            displayDrawable,
            requireView().findViewById<TextView>(R.id.tvStep1).lineHeight
        )
        requireView().findViewById<TextView>(R.id.tvStep1).text = description1Span

        val description2Span = getString(R.string.wizard_how_to_do_it_description_2).toSpannable()
        description2Span.setIcon(
            displayDrawable,
            requireView().findViewById<TextView>(R.id.tvStep2).lineHeight
        )
        requireView().findViewById<TextView>(R.id.tvStep2).text = description2Span

        hideImageIfNotFit(
            requireView().findViewById<ConstraintLayout>(R.id.mainLayout),
            requireView().findViewById<LottieAnimationView>(R.id.imageView)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
