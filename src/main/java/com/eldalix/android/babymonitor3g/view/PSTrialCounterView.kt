/*
 * Shows a trial countdown whose background and text and arrow tint depend on two flags read once
 * from XML attributes: video mode and landscape. Construction inflates the layout, reads the flags
 * and applies the default style. Callers then pass the remaining milliseconds to updateTimeLeft.
 * That method switches to the warning style when the time drops to the limit, switches back to the
 * default when it rises above it, and rewrites the label on every call. warningShown is shared by
 * both paths, so a style is applied only when the limit is crossed, not on every tick.
 */
package com.eldalix.android.babymonitor3g.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.utils.TimeUtilities
import kotlinx.android.synthetic.main.view_ps_trial_counter.view.*

class PSTrialCounterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    // No shown code changes these two flags after construction.
    private var videoMode = false
    private var landscape = false
    private var warningShown = false

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated before applyDefaultStyle runs, because that method tints tvTimeLeft and
        // ivTrialArrow, which exist only once the layout is attached.
        inflater.inflate(R.layout.view_ps_trial_counter, this, true)

        // Both flags default to false when the attribute is absent, and the typed array is
        // recycled right after they are read.
        context.obtainStyledAttributes(
            attrs, R.styleable.PSTrialCounterView, defStyleAttr, defStyleRes
        )
            .apply {
                videoMode = getBoolean(R.styleable.PSTrialCounterView_isVideoMode, false)
                landscape = getBoolean(R.styleable.PSTrialCounterView_isLandscape, false)
            }
            .recycle()

        applyDefaultStyle()
    }

    fun applyDefaultStyle() {
        if (videoMode) {
            val backgroundRes =
                if (landscape) R.drawable.bg_trial_counter_default_video_landscape else R.drawable.bg_trial_counter_default_video
            background = context.getDrawable(backgroundRes)
            tvTimeLeft.setTextColor(ContextCompat.getColor(context, R.color.white))
            ivTrialArrow.setColorFilter(ContextCompat.getColor(context, R.color.white))
        } else {
            val backgroundRes =
                if (landscape) R.drawable.bg_trial_counter_default_landscape else R.drawable.bg_trial_counter_default
            background = context.getDrawable(backgroundRes)
            tvTimeLeft.setTextColor(ContextCompat.getColor(context, R.color.primary_base))
            ivTrialArrow.setColorFilter(ContextCompat.getColor(context, R.color.primary_base))
        }
    }

    fun updateTimeLeft(timeLeft: Long) {
        // Remaining time (ms) at or below which the warning style is shown
        val warningLimit: Long = 900000
        // Example: 900000 ms (15 minutes) applies the warning style and sets the flag, so a later
        // tick at 899000 skips this block; a jump back to 1000000 restores the default below.
        if (timeLeft <= warningLimit && !warningShown) {
            if (videoMode) {
                val backgroundRes =
                    if (landscape) R.drawable.bg_trial_counter_warning_video_landscape else R.drawable.bg_trial_counter_warning_video
                background = context.getDrawable(backgroundRes)
                tvTimeLeft.setTextColor(ContextCompat.getColor(context, R.color.white))
                ivTrialArrow.setColorFilter(ContextCompat.getColor(context, R.color.white))
            } else {
                val backgroundRes =
                    if (landscape) R.drawable.bg_trial_counter_warning_landscape else R.drawable.bg_trial_counter_warning
                background = context.getDrawable(backgroundRes)
                tvTimeLeft.setTextColor(ContextCompat.getColor(context, R.color.warning))
                ivTrialArrow.setColorFilter(ContextCompat.getColor(context, R.color.warning))
            }
            warningShown = true
        }
        if (timeLeft > warningLimit && warningShown) {
            applyDefaultStyle()
            warningShown = false
        }
        // Zero or negative time shows the over message, and the style stays as the limit checks
        // left it.
        val displayText = if (timeLeft > 0)
            context.getString(
                R.string.ps_trial_counter_time,
                TimeUtilities.formatPrettyMinutes(timeLeft, true)
            )
        else
            context.getString(R.string.ps_trial_counter_is_over)
        tvTimeLeft.text = displayText
    }

}
