/*
 * A single vertical rounded line near the left edge whose length follows a volume level. setVolume
 * stores the level and invalidates the view, and onDraw centres the line vertically.
 */
package com.eldalix.android.babymonitor3g.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.utils.toDps

class PushToTalkAmplitudeView @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0
) : View(context, attrs, defStyle, defStyleRes) {

	private var volume = 0.0f

	val paint = Paint()

	init {
		paint.isAntiAlias = true
		paint.style = Paint.Style.STROKE
		paint.strokeWidth = 4f.toDps()
		paint.strokeCap = Paint.Cap.ROUND
		paint.color = ContextCompat.getColor(MyApp.appContext, R.color.primary_base)
	}

	override fun onDraw(canvas: Canvas) {
		val offset = 2f.toDps()
		// At volume 1 the line runs from offset to height minus offset. At 0 it shrinks to about
		// 0.2px around the middle. For example, with height 100 and an offset of 4px, volume 0.5
		// gives about 26.95 to 73.05. height / 2 is integer division.
		val volumeOffset = (1f - volume) * ((height / 2) - 0.1f - offset) + offset
		canvas.drawLine(offset, volumeOffset, offset, height - volumeOffset, paint)
	}

	fun setVolume(volume: Float) {
		this.volume = volume
		invalidate()
	}
}
