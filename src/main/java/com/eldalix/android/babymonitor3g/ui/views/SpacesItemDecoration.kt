/*
 * Adds item spacing so that neighbouring items share a single gap instead of two. Every item gets
 * spacing on two sides, and only the item at layout position 0 also gets the other two sides.
 */
package com.eldalix.android.babymonitor3g.ui.views

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SpacesItemDecoration(
	private val spacing: Int,
	private val reverse: Boolean = false
) : RecyclerView.ItemDecoration() {

	override fun getItemOffsets(
		outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
	) {

		// Reverse mode swaps the sides: every item gets left and top spacing, and only the item at
		// position 0 adds bottom and right.
		if (reverse) {
			outRect.left = spacing
			outRect.top = spacing

			if (parent.getChildLayoutPosition(view) == 0) {
				outRect.bottom = spacing
				outRect.right = spacing
			} else {
				outRect.bottom = 0
				outRect.right = 0
			}
		} else {
			outRect.bottom = spacing
			outRect.right = spacing

			// Add top margin only for the first item to avoid double space between items
			if (parent.getChildLayoutPosition(view) == 0) {
				outRect.top = spacing
				outRect.left = spacing
			} else {
				outRect.top = 0
				outRect.left = 0
			}
		}
	}
}
