/*
 * Hides and restores a wizard step's image and title as the soft keyboard appears and disappears.
 * setupViewsForKeyboard stores the views and, before the first draw, shrinks the image to absorb
 * overflow or marks it as not fitting. The listener added in onResume and removed in onPause
 * drives onKeyboardShown, which recomputes visibility from current heights. It also drives
 * onKeyboardHidden, which goes back to the flags from that first layout.
 */
package com.eldalix.android.babymonitor3g.ui.wizard

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.doOnPreDraw
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.android.babymonitor3g.view.OnSoftKeyboardShowListener
import com.eldalix.android.babymonitor3g.view.SoftKeyboardStateHelper

abstract class WizardBaseKeyboardFragment : WizardBaseFragment(), OnSoftKeyboardShowListener {

  private var keyboardStateHelper = SoftKeyboardStateHelper()

  protected lateinit var imageView: ImageView
  protected var textView: TextView? = null
  protected lateinit var scrollView: ScrollView
  protected lateinit var mainLayout: ViewGroup

  /**
   * The fit flags are written only by the pre-draw pass, and the shown flags only by the keyboard
   * handling.
   */
  private var imageFits = true
  private var textFits = true
  private var imageShown = true
  private var textShown = true

  private fun updateVisibility() {
    imageView.visibility = if (imageFits) View.VISIBLE else View.GONE
    textView?.visibility = if (textFits) View.VISIBLE else View.GONE
  }
  override fun onKeyboardShown() {

    // Despite the names, scrollViewHeight holds mainLayout's height and mainLayoutHeight holds the
    // scroll view's.
    val scrollViewHeight = mainLayout.measuredHeight
    val mainLayoutHeight = scrollView.measuredHeight

    val imageHeight = imageView.measuredHeight
    val totalHeight = imageHeight + imageView.paddingTop + imageView.paddingBottom
    val extraSpace = scrollViewHeight - totalHeight
    // Example: a 1000 px layout with a 300 px image and 20 px padding gives extraSpace 680. A 600
    // px scroll view hides both views, while a 900 px one reaches the next branch and hides only
    // the image.
    if (extraSpace > mainLayoutHeight) {
      // content does not fit even without the image, hide image and title
      imageShown = false
      textShown = false
    } else if (scrollViewHeight > mainLayoutHeight) {
      // content fits without the image, hide only the image
      imageShown = false
      textShown = true
    } else if (AndroidUtils.isTablet() && AndroidUtils.hasNavigationBar(resources)) {
      // navigation bar visible, do not show image and title
      imageShown = false
      textShown = false
    } else {
      // there is enough space for title and image
      imageShown = true
      textShown = true
    }

    imageView.visibility = if (imageShown) View.VISIBLE else View.GONE
    textView?.visibility = if (textShown) View.VISIBLE else View.GONE
  }

  override fun onKeyboardHidden() {
    updateVisibility()
  }

  override fun onPause() {
    super.onPause()
    activity?.let {
      keyboardStateHelper.removeKeyboardChangeListener(it)
    }
  }

  override fun onResume() {
    super.onResume()
    activity?.let {
      keyboardStateHelper.addKeyboardChangeListener(it, this)
    }
  }

  /**
   * Must run before onResume registers the listener, because the keyboard callbacks read the
   * lateinit views assigned here.
   */
  protected fun setupViewsForKeyboard(imageView: ImageView, textView: TextView?, mainLayout: ViewGroup, scrollView: ScrollView) {
    this.imageView = imageView
    this.textView = textView
    this.mainLayout = mainLayout
    this.scrollView = scrollView

    mainLayout.doOnPreDraw {
      val scrollViewHeight = mainLayout.measuredHeight
      val mainLayoutHeight = scrollView.measuredHeight

      if (scrollViewHeight > mainLayoutHeight) {
        // check if view fits
        val extraSpace = scrollViewHeight - mainLayoutHeight
        val imageHeight = imageView.measuredHeight
        val newHeight = imageHeight - extraSpace
        val minNewHeight = AndroidUtils.dpToPx(144f)
        if (newHeight > minNewHeight) {
          val lp = imageView.layoutParams
          lp.height = newHeight
          imageView.layoutParams = lp

          imageFits = true
          textFits = true
        } else {
          imageFits = false
          textFits = true
        }
      } else {
        imageFits = true
        textFits = true
      }

      updateVisibility()
    }

    // These reset at once, while the fit flags change only when the pre-draw block runs.
    imageShown = true
    textShown = true
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
