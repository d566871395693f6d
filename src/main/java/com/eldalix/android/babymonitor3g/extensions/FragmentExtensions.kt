package com.eldalix.android.babymonitor3g.extensions

import android.app.Activity
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.annotation.ColorRes
import androidx.annotation.MenuRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.eldalix.android.babymonitor3g.R

/** The slide-in animation for nextAnim, lifting the entering fragment above the others while it runs. */
fun createSlideAnimation(fragment: Fragment, enter: Boolean, nextAnim: Int): Animation {
    val animation = AnimationUtils.loadAnimation(fragment.requireContext(), nextAnim)
    animation.setAnimationListener(ZFixAnimationListener(fragment, enter, animation))
    return animation
}

/** Shows dialog under tag (its class name when none is given); allowStateLoss lets it show after the state is saved. */
fun Fragment.showDialogFragment(fragmentManager: FragmentManager, dialog: Fragment, allowStateLoss: Boolean, tag: String? = null) {
    val transaction = fragmentManager.beginTransaction().add(dialog, tag ?: dialog.javaClass.simpleName)
    if (allowStateLoss) transaction.commitAllowingStateLoss() else transaction.commit()
}

/** Shows the toolbar's back arrow, which runs listener. */
fun setupToolbarNavigation(toolbar: Toolbar, listener: View.OnClickListener) {
    toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
    toolbar.setNavigationContentDescription(R.string.abc_action_bar_up_description)
    toolbar.setNavigationOnClickListener(listener)
}

fun setToolbarMenu(toolbar: Toolbar, @MenuRes menu: Int, listener: Toolbar.OnMenuItemClickListener) {
    toolbar.menu.clear()
    toolbar.inflateMenu(menu)
    toolbar.setOnMenuItemClickListener(listener)
}

/** Colours the status bar of window. */
fun setWindowColor(window: Window, activity: Activity, @ColorRes color: Int = R.color.primary_dark) {
    window.statusBarColor = ContextCompat.getColor(activity, color)
}
