/*
 * Turns system window insets into margins on the children whose ids are leftBound, rightBound,
 * topBound or bottomBound, so those guides sit inside the system bars. For each such child, every
 * edge constrained to the parent gets the matching inset as its margin. Start and end constraints
 * are resolved to left or right by the layout direction. Other children are left unchanged, and
 * insets are requested again each time the view is attached.
 */
package com.eldalix.android.babymonitor3g.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.eldalix.android.babymonitor3g.R

open class BoundsConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0

) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        setOnApplyWindowInsetsListener { view, insets ->

            val layoutDirection = context.resources.configuration.layoutDirection

            children.forEach { child ->
                when (child.id) {
                    R.id.leftBound, R.id.rightBound, R.id.topBound, R.id.bottomBound -> {
                        val isLtR = layoutDirection == LAYOUT_DIRECTION_LTR

                        // Margins are edited in place on the child's existing layout params, so
                        // the requestLayout after the loop is what makes them take effect.
                        val lp = child.layoutParams as LayoutParams

                        // Left
                        if (lp.leftToLeft == LayoutParams.PARENT_ID) {
                            lp.leftMargin = insets.systemWindowInsetLeft
                        }

                        // Top
                        if (lp.topToTop == LayoutParams.PARENT_ID) {
                            lp.topMargin = insets.systemWindowInsetTop
                        }

                        // Right
                        if (lp.rightToRight == LayoutParams.PARENT_ID) {
                            lp.rightMargin = insets.systemWindowInsetRight
                        }

                        // Bottom
                        if (lp.bottomToBottom == LayoutParams.PARENT_ID) {
                            lp.bottomMargin = insets.systemWindowInsetBottom
                        }

                        // Start
                        if (lp.startToStart == LayoutParams.PARENT_ID) {
                            // Start maps to left in LTR and to right in RTL; a child constrained
                            // both left and start gets the same inset written twice.
                            if (isLtR) {
                                lp.leftMargin = insets.systemWindowInsetLeft
                            } else {
                                lp.rightMargin = insets.systemWindowInsetRight
                            }
                        }

                        // End
                        if (lp.endToEnd == LayoutParams.PARENT_ID) {
                            if (isLtR) {
                                lp.rightMargin = insets.systemWindowInsetRight
                            } else {
                                lp.leftMargin = insets.systemWindowInsetLeft
                            }
                        }
                    }
                }
            }

            // The params were mutated without calling setLayoutParams, so a layout pass is
            // requested explicitly.
            this@BoundsConstraintLayout.requestLayout()

            insets
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Asks the system to dispatch insets again once attached, so the listener runs and the
        // margins match the current window.
        requestApplyInsets()
    }
}
