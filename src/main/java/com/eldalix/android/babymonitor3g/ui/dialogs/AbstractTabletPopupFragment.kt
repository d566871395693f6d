/*
 * Base popup that inflates a layout passed in the constructor and adapts to tablets versus phones.
 * On a phone inside MainActivity it locks the activity to portrait. On any phone it also makes the
 * activity window's system bars opaque and gives the view a white fallback background. Size limits
 * and width and height fractions are declared as open properties that subclasses can override.
 */
package com.eldalix.android.babymonitor3g.ui.dialogs

import android.app.Dialog
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.eldalix.android.babymonitor3g.extensions.setWindowColor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.activity.MainActivity
import com.eldalix.android.babymonitor3g.utils.AndroidUtils

abstract class AbstractTabletPopupFragment(@LayoutRes val layoutRes: Int) : androidx.fragment.app.DialogFragment() {

    open var maxWidthPx: Int = 750
    open var minWidthPx: Int = 450
    open var maxHeightPx: Int = 700
    open var minHeightPx: Int = 500
    open var widthFractionPortrait: Double = 0.55
    open var widthFractionLandscape: Double = 0.85
    open var heightFractionPortrait: Double = 0.7
    open var heightFractionLandscape: Double = 0.6

    open fun onDestroyCleanup() {

    }

    override fun onActivityCreated(savedInstanceState: android.os.Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog already exists from onCreateDialog by this point, so its window attributes
        // can take the animation style.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    override fun onCreateDialog(savedInstanceState: android.os.Bundle?): Dialog {
        // requestFeature must be called before any content is attached to the window.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint its own status and navigation
        // bar colours.
        val dialog = Dialog(context!!, R.style.RoundedAlertDialog)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.let {
            // On a tablet, or in any activity other than MainActivity, orientation is UNSPECIFIED.
            // Only a phone showing this in MainActivity gets PORTRAIT.
            it.requestedOrientation = if (AndroidUtils.isTablet() || it !is MainActivity) {
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }

        return inflater.inflate(layoutRes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!AndroidUtils.isTablet()) {
            activity?.run {
                // Clearing the translucent flags lets the colour applied by setWindowColor show
                // behind the status and navigation bars.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                setWindowColor(window, requireActivity())
            }
            if (view.background == null) {
                view.background = ColorDrawable(ContextCompat.getColor(context!!, R.color.white))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onDestroyCleanup()
    }
}
