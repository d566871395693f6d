/*
 * Final wizard screen after pairing. It shows a subtitle that defaults to a ready text and can be
 * replaced at any time through setSubtitle. Its Next button dismisses the parent
 * WizardMainFragment and clears the auto-reject flag. After the layout is built, it hands the main
 * layout and image to hideImageIfNotFit.
 */
package com.eldalix.android.babymonitor3g.ui.wizard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.button.MaterialButton
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.core.events.MonitorAppEventObserver

class WizardCongratulationFragment : WizardBaseFragment() {

    /**
     * Read from the application context when the fragment is constructed, so MyApp.appContext must
     * already be set by then.
     */
    private var subtitleText : String = MyApp.appContext.getString(R.string.wizard_congratulation_ready_text)

    /**
     * Safe to call before the view exists: the text is stored and applied in onViewCreated, and if
     * the view is already there it is updated at once.
     */
    fun setSubtitle(subtitle: String){
        subtitleText = subtitle

        if(isAdded && view?.findViewById<TextView>(R.id.tvSubtitle) != null)
            requireView().findViewById<TextView>(R.id.tvSubtitle).text = subtitleText

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wizard_paired_congratulations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tvSubtitle).text = subtitleText

        requireView().findViewById<MaterialButton>(R.id.btnNext)
            .setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    (parentFragment as WizardMainFragment).dismiss()
                    MonitorAppEventObserver.autoRejectRequests = false
                }
            })


        requireView().findViewById<ConstraintLayout>(R.id.mainLayout).let { mainLayout ->
            requireView().findViewById<ImageView>(R.id.imageview).let { imageView ->
                kotlin.run {
                    // kotlin.run only runs the block immediately with both views found above.
                    hideImageIfNotFit(mainLayout, imageView)
                }
            }
        }
    }
}
