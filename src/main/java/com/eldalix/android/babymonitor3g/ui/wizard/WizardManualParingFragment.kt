/*
 * Shows the manual pairing instructions: two numbered step headings, a step-one message parsed
 * from HTML with an inline icon, and a button that leads on to code entry. Its only outputs are
 * WizardEvent posts on the default EventBus: one for the soft input mode, event 11 from the
 * button, and event 14 from a link in the message.
 */
package com.eldalix.android.babymonitor3g.ui.wizard

import android.os.Bundle
import com.eldalix.android.babymonitor3g.extensions.setIcon
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.otto.busevent.WizardEvent
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import org.greenrobot.eventbus.EventBus

class WizardManualParingFragment : WizardBaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wizard_manual_paring, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().post(WizardEvent.ChangeSoftInputMode().apply {
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        })

        requireView().findViewById<MaterialButton>(R.id.buttonEnterCode).setOnClickListener {
            EventBus.getDefault().post(WizardEvent(11))
        }

        // Both headings come from one format string, with 1 and 2 as the step number.
        val step1Title = getString(R.string.ordered_step_title, 1)
        val step2Title = getString(R.string.ordered_step_title, 2)
        requireView().findViewById<TextView>(R.id.tvStep1).text = step1Title
        requireView().findViewById<TextView>(R.id.tvStep2).text = step2Title

        val step1String = getString(R.string.wizard_manual_pairing_subtitle)
        val step1MessageIcon: Spanned =
            Html.fromHtml(step1String)

        // The parsed HTML is turned into a SpannableString so the icon span can be added to it.
        val step1MessageIconSpannable = SpannableString.valueOf(step1MessageIcon)
        // The !! throws if the drawable cannot be loaded; the drawable is then tinted with
        // black_54.
        val displayCodeIcon =
            requireContext().getDrawable(R.drawable.ic_wizard_display_code)!!
        displayCodeIcon.setTint(
            ContextCompat.getColor(requireContext(), R.color.black_54)
        )

        // Applies the icon to the message text at the text's line height
        step1MessageIconSpannable.setIcon(
            displayCodeIcon,
            requireView().findViewById<TextView>(R.id.tvStep1Message).lineHeight
        )

        requireView().findViewById<TextView>(R.id.tvStep1Message).text = step1MessageIconSpannable

        // Returning true marks the click as handled, so the default link handling does not open
        // the link and only the event is posted.
        val helpLinkListener =
            BetterLinkMovementMethod.OnLinkClickListener { _, _ ->
                EventBus.getDefault().post(WizardEvent(14))
                return@OnLinkClickListener true
            }

        // Runs after the text is assigned, so it works on the final spannable with the icon
        // included.
        BetterLinkMovementMethod.linkifyHtml(requireView().findViewById<TextView>(R.id.tvStep1Message))
            .setOnLinkClickListener(helpLinkListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
