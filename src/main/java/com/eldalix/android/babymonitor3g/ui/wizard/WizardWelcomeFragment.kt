/*
 * Builds the wizard's first screen: a toolbar menu, two buttons and a terms-and-privacy line whose
 * links open in an in-app dialog. Button and menu taps do not navigate here; they post numbered
 * wizard events on the default EventBus, and whoever subscribes to those events moves the wizard
 * forward. Analytics are logged when the screen starts and when get-started is tapped.
 */
package com.eldalix.android.babymonitor3g.ui.wizard

import android.os.Bundle
import com.eldalix.android.babymonitor3g.extensions.getPrivacyPolicyUrl
import com.eldalix.android.babymonitor3g.extensions.setToolbarMenu
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.button.MaterialButton
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.otto.busevent.WizardEvent
import com.eldalix.android.babymonitor3g.ui.common.WebViewFragment
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger

import app.util.Utilities

import me.saket.bettermovementmethod.BetterLinkMovementMethod

import org.greenrobot.eventbus.EventBus

class WizardWelcomeFragment : WizardBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wizard_welcome, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every item of the menu_manual_pairing menu sends wizard event 10, because the lambda
        // ignores which item was chosen and returns true.
        setToolbarMenu(requireView().findViewById<Toolbar>(R.id.toolbar), R.menu.menu_manual_pairing) {
            Utilities.sendWizardEvent(10, EventBus.getDefault())
            return@setToolbarMenu true
        }

        requireView().findViewById<MaterialButton>(R.id.buttonWelcomeNext).setOnClickListener {
            // Posted directly as WizardEvent(8), while the menu and the family-account button go
            // through Utilities.sendWizardEvent.
            EventBus.getDefault().post(WizardEvent(8))
            AnalyticsEventLogger.getInstance().inbound.logEvent("get_started_clicked", null)
        }

        requireView().findViewById<MaterialButton>(R.id.btnLoginWithFamilyAccount).setOnClickListener {
            Utilities.sendWizardEvent(12, EventBus.getDefault())
        }

        hideImageIfNotFit(
            requireView().findViewById<ConstraintLayout>(R.id.mainLayout),
            requireView().findViewById<ImageView>(R.id.imageView)
        )

        val locale = resources.configuration.locale
        val privacyPolicyUrl = getPrivacyPolicyUrl(locale)
        // The terms URL and the locale-specific privacy policy URL are passed as the first and
        // second format arguments of wizard_welcome_tos_and_pp.
        val htmlString = getString(
            R.string.wizard_welcome_tos_and_pp,
            getString(R.string.terms_of_service_url),
            privacyPolicyUrl
        )

        requireView().findViewById<TextView>(R.id.tvTermsAndPrivacy).text = Html.fromHtml(htmlString)

        // linkifyHtml makes the anchors clickable; returning true from the listener marks the
        // click as handled, so the URL opens in the WebView dialog instead of being dispatched
        // elsewhere.
        BetterLinkMovementMethod.linkifyHtml(requireView().findViewById<TextView>(R.id.tvTermsAndPrivacy))
            .setOnLinkClickListener { _, url -> showWebViewDialog(this, url); true }

        // Logged on every view creation, so coming back to this screen logs it again.
        AnalyticsEventLogger.getInstance().inbound.logEvent("wizard_begin", null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showWebViewDialog(f: WizardWelcomeFragment, url: String) {
        val dialog = WebViewFragment()
        val argument = Bundle()
        argument.putString("url", url)
        dialog.arguments = argument
        // Shown through the child fragment manager, so the dialog belongs to this fragment; the
        // URL travels in its arguments under the key "url".
        dialog.show(f.childFragmentManager, WebViewFragment::class.simpleName)
    }
}
