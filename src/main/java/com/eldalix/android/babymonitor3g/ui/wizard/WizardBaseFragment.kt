/*
 * Shows each wizard step as a frameless dialog with no title, a white background and an emptied
 * options menu. The dialog window is styled through the overridable configureDialogWindow once the
 * view exists. A toolbar with id wizardToolbar, when present, posts wizard event 16 on the default
 * EventBus when its navigation icon is tapped. Each view creation also reports the concrete screen
 * class to Firebase Analytics.
 */
package com.eldalix.android.babymonitor3g.ui.wizard

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import com.eldalix.android.babymonitor3g.extensions.setWindowColor
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.doOnPreDraw
import com.google.firebase.analytics.FirebaseAnalytics
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.dialogs.BaseDialogFragment
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import app.util.Utilities
import org.greenrobot.eventbus.EventBus

@SuppressLint("ValidFragment")
open class WizardBaseFragment : BaseDialogFragment() {

  // Applies the window styling for the hosting activity to the dialog's window
  protected open fun configureDialogWindow() {
    dialog?.window?.let {
      setWindowColor(it, requireActivity())
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setHasOptionsMenu(true)
    // DialogFragment applies this style when it builds the dialog in onCreateDialog, which runs
    // after onCreate.
    setStyle(STYLE_NO_FRAME, R.style.MyMaterialTheme)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
    return dialog
  }

  // wizard screens show no options menu items
  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    // Clearing after super removes every item already in the menu, not only ones added here.
    menu.clear()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    configureDialogWindow()
    view.setBackgroundColor(Color.WHITE)

    view.findViewById<Toolbar>(R.id.wizardToolbar)?.setNavigationOnClickListener {
      Utilities.sendWizardEvent(16, EventBus.getDefault())
    }
    // this::class is the runtime subclass, so each step is logged under its own name.
    FirebaseAnalytics.getInstance(context!!).setCurrentScreen(activity!!, this::class.simpleName, null)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  protected fun hideImageIfNotFit(parentView: ViewGroup, imageView: ImageView) {
    // The check runs once before the next draw, when measuredHeight is final; nothing here makes a
    // hidden image visible again.
    parentView.doOnPreDraw {
      if (imageView.measuredHeight < AndroidUtils.dpToPx(136f)) {
        imageView.visibility = View.GONE
      }
    }
  }
}
