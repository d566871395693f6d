/*
 * A grid layout manager that sets its column count from the available space divided by a fixed
 * column width. A width of zero or less falls back to 48dp. The count is worked out on the first
 * layout pass that has a non-zero size, and is not recomputed afterwards.
 */
package com.eldalix.android.babymonitor3g.ui.views

import android.content.Context
import android.util.TypedValue

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridAutofitLayoutManager(context: Context, colWidth: Int) : GridLayoutManager(context, 1) {

	private var needsRecalculate = true
	private var columnWidth = 0

	init {
		var computedColumnWidth = colWidth
		if (computedColumnWidth <= 0) {
			computedColumnWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f,
					context.resources.displayMetrics).toInt()
		}
		// columnWidth starts at 0, so any positive width is stored here.
		if (computedColumnWidth > 0 && computedColumnWidth != columnWidth) {
			columnWidth = computedColumnWidth
			needsRecalculate = true
		}
	}

	override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
		val width = width
		val height = height

		// needsRecalculate is only set in init, so this runs at most once per instance.
		if (needsRecalculate && columnWidth > 0 && width > 0 && height > 0) {
			val totalSpace: Int = if (orientation == RecyclerView.VERTICAL) {
				width - paddingRight - paddingLeft
			} else {
				height - paddingTop - paddingBottom
			}
			// For example, 1080px of space with 300px columns gives 3 spans. Space narrower than
			// one column still gives 1 span.
			setSpanCount(Math.max(1, totalSpace / columnWidth))
			needsRecalculate = false
		}
		super.onLayoutChildren(recycler, state)
	}
}
