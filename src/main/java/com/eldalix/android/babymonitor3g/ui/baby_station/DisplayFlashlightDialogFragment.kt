/*
 * Full-screen dialog that lights the screen. It keeps the screen on, hides the status bar and sets
 * the window brightness from the "brightness" argument. The close button dismisses it and logs an
 * analytics event.
 */
package com.eldalix.android.babymonitor3g.ui.baby_station

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.dialogs.BaseDialogFragment
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger

class DisplayFlashlightDialogFragment : BaseDialogFragment() {

    fun setBrightness(brightness: Float) {
        // Throws if the dialog doesn't exist yet, so call it only after the dialog is created, as
        // onActivityCreated does.
        AndroidUtils.setScreenBrightness(dialog!!.window, brightness)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // keepScreenOn holds the display on only while this view is shown.
        view.keepScreenOn = true
        dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN

        requireView().findViewById<FloatingActionButton>(R.id.btnClose).setOnClickListener {
            dismiss()
            AnalyticsEventLogger.getInstance().inbound.logEvent("feature_night_light_stopped_bs", null)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            // A bundle without this key gives 0f. With no arguments at all, the brightness is left
            // unchanged.
            val brightnessPercent = it.getFloat("brightness")
            setBrightness(brightnessPercent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.MyMaterialTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_display_flashlight, container, false)
    }

    companion object {

    }
}
