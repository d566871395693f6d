/*
 * Root settings screen, built from a preference XML resource, with a toolbar whose close icon
 * navigates up. onPreferenceTreeClick routes taps by comparing the preference key with string
 * resources. Four keys navigate to sub-screens through fixed navigation actions and log an
 * analytics event, one opens the community link, one opens the app store, and any other key goes
 * to the base class. onCreatePreferences has to inflate the XML before the version row can be
 * looked up.
 */
package com.eldalix.android.babymonitor3g.ui.settings

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.navigation.fragment.findNavController
import com.eldalix.android.babymonitor3g.extensions.openAppStore
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.navigation.ActionOnlyNavDirections
import androidx.preference.Preference
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.base_fragment.BasePreferenceFragment
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.ttm.backend.app.TTMonitorApp
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger

class MainSettingsFragment : BasePreferenceFragment() {

    /**
     * Phones are locked to portrait; tablets may rotate.
     */
    override fun isPortraitOnly(): Boolean {
        return !AndroidUtils.isTablet()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_main_settings, rootKey)

        // The !! throws if the XML lacks a preference with the version key.
        val versionPreference = findPreference<Preference>(getString(R.string.preference_key_version))!!

        // The summary is a fixed string, not read from the installed package.
        versionPreference.summary = "1.0.0 (20)"
    }

    /**
     * Returning true marks a click as handled; preference is forced non-null, so a null argument
     * throws before any key is compared.
     */
    override fun onPreferenceTreeClick(preference: Preference?): Boolean {
        return when {
            preference!!.key == getString(R.string.preference_screen_my_account) -> {
                this.findNavController()
                    .navigate(ActionOnlyNavDirections(R.id.action_mainSettingsFragment_to_myAccountFragment))
                AnalyticsEventLogger.getInstance().inbound.logEvent("main_settings_account", null)
                true
            }
            preference.key == getString(R.string.preference_screen_manage_avatars) -> {
                this.findNavController()
                    .navigate(ActionOnlyNavDirections(R.id.action_mainSettingsFragment_to_manageAvatarsFragment))
                AnalyticsEventLogger.getInstance().inbound.logEvent("main_settings_avatars", null)
                true
            }
            preference.key == getString(R.string.preference_screen_manage_commands) -> {
                this.findNavController()
                    .navigate(ActionOnlyNavDirections(R.id.action_mainSettingsFragment_to_manageCommandsFragment))
                AnalyticsEventLogger.getInstance().inbound.logEvent("main_settings_commands", null)
                true
            }
            preference.key == getString(R.string.preference_screen_paired_devices) -> {
                this.findNavController()
                    .navigate(ActionOnlyNavDirections(R.id.action_mainSettingsFragment_to_pairedDevicesFragment))
                AnalyticsEventLogger.getInstance().inbound.logEvent("main_settings_paired_devices", null)
                true
            }
            // With no attached context nothing opens, yet the click still counts as handled.
            preference.key == getString(R.string.preference_key_community) -> {
                context?.let {
                    val monitorConfiguration = TTMonitorApp.getInstance().monitorConfiguration
                    val facebookGroupUrl = monitorConfiguration.facebookCommunityURL
                    // Starts as the plain web URL from the monitor configuration.
                    var uri = Uri.parse(facebookGroupUrl)

                    try {
                        // Throws NameNotFoundException when the Facebook app is not installed; if
                        // it is installed but disabled, the web URI is kept as well.
                        val applicationInfo =
                            it.packageManager.getApplicationInfo("com.facebook.katana", 0)
                        if (applicationInfo.enabled) {
                            // Wraps the web URL in the Facebook app's fb scheme so that app opens
                            // the page.
                            uri = Uri.parse("fb://facewebmodal/f?href=$facebookGroupUrl")
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        // the Facebook app is not installed, open the URL as is
                    }

                    it.startActivity(Intent(Intent.ACTION_VIEW, uri))

                }
                true
            }
            preference.key == getString(R.string.preference_key_rate_app) -> {
                context?.let {
                    openAppStore(it)
                }
                true
            }
            else -> super.onPreferenceTreeClick(preference)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout must hold a Toolbar with id toolbar, or the lookup yields null and setting
        // the title throws.
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)

        toolbar.title = getString(R.string.settings)
        toolbar.setNavigationIcon(R.drawable.ic_close_cross_grey)

        toolbar.setNavigationOnClickListener {
            this.findNavController().navigateUp()
        }
    }
}
