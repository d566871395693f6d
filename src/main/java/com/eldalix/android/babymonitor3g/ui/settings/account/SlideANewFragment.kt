package com.eldalix.android.babymonitor3g.ui.settings.account

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.eldalix.android.babymonitor3g.R

/**
 * Slides a screen in over the current one, in the container the current one sits in, as a back
 * stack entry named by the screen's class; removeScreen pops that entry again.
 */
object SlideANewFragment {
    fun addScreen(current: Fragment, fragmentManager: FragmentManager, screen: Fragment) {
        fragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
            .add(current.id, screen, screen.javaClass.simpleName)
            .addToBackStack(screen.javaClass.simpleName)
            .commit()
    }

    fun removeScreen(fragmentManager: FragmentManager, screen: Fragment) {
        fragmentManager.popBackStack(screen.javaClass.simpleName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}
