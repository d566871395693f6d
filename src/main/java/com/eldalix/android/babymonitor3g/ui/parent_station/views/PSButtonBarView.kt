/*
 * A LinearLayout that inflates a bar with photo, light and mic buttons and sends their taps to one
 * OnButtonClick listener. A styled attribute picks video mode or the normal photo mode at
 * construction. show and hide run 250 ms animations that fade all three buttons and scale the mic
 * between 0.5 and 1 while sliding it toward a point near the parent's close button. Both methods
 * share the animator field: each call cancels the current animator, and a delayed show starts only
 * if no later call has replaced it. micOffsets is computed lazily and stays zero until the mic has
 * a screen position; while it is zero, show skips the animation.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station.views

import android.animation.Animator
import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.utils.AndroidUtils

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.view_ps_buttons_bar.view.*

import org.jetbrains.anko.runOnUiThread

class PSButtonBarView : LinearLayout, View.OnClickListener, View.OnLongClickListener {
    /**
     * Null until setOnButtonClickListener is called; until then taps are ignored because of the
     * safe calls in onClick and onLongClick.
     */
    private var buttonClickListener: OnButtonClick? = null

    /**
     * The show or hide animator in progress, or null once it ends or after an instant hide; show
     * compares it by identity before its delayed start.
     */
    private var animator: ValueAnimator? = null
    /**
     * Pixel x and y offsets of the mic from its laid-out position; x of 0 means they are not
     * computed yet.
     */
    private val micOffsets = arrayOf(0, 0)

    private val isRtl: Boolean

    /**
     * Saved from the inflated layout so setBabyPreviewMode can restore them after video mode has
     * overwritten them.
     */
    private var photoDescription: CharSequence? = null
    private var photoElevation = 0F

    companion object {}

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_ps_buttons_bar, this, true)
        // Read before the video branch below replaces the description and elevation.
        photoDescription = buttonPhoto.contentDescription
        photoElevation = buttonPhoto.compatElevation

        buttonPhoto.setOnClickListener(this)
        buttonLight.setOnClickListener(this)
        buttonMic.setOnClickListener(this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PSButtonBarView, defStyleAttr, 0)

        // Video mode flattens all three buttons, gives them the video background tint and removes
        // the photo long-click, so onLongClick never fires.
        if (typedArray.getBoolean(R.styleable.PSButtonBarView_isVideoMode, false)) {
            buttonMic.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_video_background))
            buttonMic.compatElevation = 0F
            buttonPhoto.setOnLongClickListener(null)
            buttonPhoto.tag = "video"
            buttonPhoto.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_video_background))
            buttonPhoto.setImageDrawable(context.getDrawable(R.drawable.ic_action_camera_off))
            buttonPhoto.compatElevation = 0F
            buttonPhoto.contentDescription = context.getString(R.string.stop_video_title)
            buttonLight.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_video_background))
            buttonLight.compatElevation = 0F
        } else {
            setBabyPreviewMode(false)
        }
        typedArray.recycle()

        // Assigned once here and read later by computeMicOffsets.
        isRtl = AndroidUtils.isRtl(resources)

        setupLayoutTransition()
    }

    /**
     * Switches the photo button back to long-clickable, tagged "photo", with its saved icon
     * description and elevation, and gives all three buttons the normal tint.
     */
    fun setBabyPreviewMode(animateFromVideoModeWithLight: Boolean) {
        buttonPhoto.setOnLongClickListener(this)
        buttonPhoto.tag = "photo"
        buttonPhoto.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_normal_background))
        buttonPhoto.setImageDrawable(context.getDrawable(R.drawable.ic_action_camera))
        buttonPhoto.contentDescription = photoDescription
        buttonPhoto.compatElevation = photoElevation
        buttonMic.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_normal_background))
        buttonLight.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_normal_background))
    }

    fun show(animate: Boolean) {
        animator?.cancel()
        // This can stay zero if the mic has not been placed yet, and then the else branch shows
        // the bar at once.
        if (micOffsets[0] == 0) {
            computeMicOffsets()
        }

        if (animate && micOffsets[0] != 0) {

            // The field is set before the delayed start so that a hide or show in the meantime can
            // replace it; cancel on an unstarted animator does not stop the timer task, so the
            // identity check below is what drops it.
            val valueAnimator = ValueAnimator.ofFloat(0f, 1f).also {
                animator = it
                it.duration = 250
                it.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // The bar only becomes visible once the animation really starts, after the
                        // delay.
                        visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {}

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
                it.addUpdateListener { animation ->
                    val value = animation.animatedValue as Float
                    val scaleFrom = 0.5f
                    val scaleTo = 1f
                    // Example: at value 0.5 the scale is 0.75, the mic sits at half its offset,
                    // and every button has alpha 0.5; at 1 the mic is back in place at full size.
                    val scale = scaleFrom + (scaleTo - scaleFrom) * value
                    val offsetValue = 1f - value
                    buttonMic.translationX = micOffsets[0] * offsetValue
                    buttonMic.translationY = micOffsets[1] * offsetValue
                    buttonMic.scaleX = scale
                    buttonMic.scaleY = scale
                    buttonMic.alpha = value
                    buttonLight.alpha = value
                    buttonPhoto.alpha = value
                }

                it.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        // Clicks come back only at the end, so they stay off during the fade-in.
                        animator = null
                        buttonMic.isClickable = true
                        buttonPhoto.isClickable = true
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }
            // TimerTask runs on a timer thread, so the start is posted to the UI thread after 83
            // ms. It starts this animator only if the field still holds it at that moment.
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // One-shot task: cancelling the timer lets its thread finish after this run.
                    timer.cancel()
                    context.runOnUiThread {
                        if (animator === valueAnimator) {
                            valueAnimator.start()
                        }
                    }
                }
            }, 83)
        } else {
            // Immediate path, taken when animate is false or the offsets are still unknown.
            visibility = View.VISIBLE
            buttonMic.isClickable = true
            buttonPhoto.isClickable = true
        }
    }

    fun setOnButtonClickListener(onClick: OnButtonClick) {
        buttonClickListener = onClick
    }

    /**
     * Dispatches by view id; any other id is ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.buttonPhoto -> buttonClickListener?.onPhotoClick()
            R.id.buttonLight -> buttonClickListener?.onLightClick()
            R.id.buttonMic -> buttonClickListener?.onMicClick()
        }
    }


    /**
     * Always returns true, which consumes the long press.
     */
    override fun onLongClick(v: View): Boolean {
        when (v.id) {
            R.id.buttonPhoto -> buttonClickListener?.onPhotoLongClick()
        }
        return true
    }

    /**
     * GONE removes the button from layout, so the layout transition animates the other buttons
     * closing the gap.
     */
    fun setCameraIsAvailable(isAvailable: Boolean) {
        if (isAvailable) {
            buttonPhoto.visibility = View.VISIBLE
        } else {
            buttonPhoto.visibility = View.GONE
        }
    }

    /**
     * Active shows a white background with a dark icon; inactive uses the video background with a
     * white icon.
     */
    fun setLightIsActive(isActive: Boolean) {
        if (isActive) {
            buttonLight.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
            buttonLight.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black_54))
        } else {
            buttonLight.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_video_background))
            buttonLight.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
        }
    }

    fun setLightIsAvailable(isAvailable: Boolean) {
        if (isAvailable) {
            buttonLight.visibility = View.VISIBLE
        } else {
            buttonLight.visibility = View.GONE
        }
    }

    /**
     * Unlike show, this still animates when the offsets stay zero; the mic then only fades and
     * shrinks in place.
     */
    fun hide(animate: Boolean) {
        animator?.cancel()
        if (animate) {
            if (micOffsets[0] == 0) {
                computeMicOffsets()
            }
            // apply stores the new animator before its listeners are attached and it is started.
            ValueAnimator.ofFloat(0f, 1f).apply {
                animator = this
            }.also {
                it.duration = 250
                it.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // Taps are blocked as soon as the fade-out begins.
                        buttonMic.isClickable = false
                        buttonPhoto.isClickable = false
                    }

                    override fun onAnimationEnd(animation: Animator) {}

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }.also {
                it.addUpdateListener { animation ->
                    val value = animation.animatedValue as Float
                    val scaleFrom = 1f
                    val scaleTo = 0.5f
                    // Example: at value 0.5 the scale is 0.75, the mic is half way to its offset
                    // and alpha is 0.5; at 1 it is at half size, fully offset and transparent.
                    val scale = scaleFrom + (scaleTo - scaleFrom) * value
                    val offsetValue = 1f - value
                    buttonMic.translationX = micOffsets[0] * value
                    buttonMic.translationY = micOffsets[1] * value
                    buttonMic.scaleX = scale
                    buttonMic.scaleY = scale
                    buttonMic.alpha = offsetValue
                    buttonLight.alpha = offsetValue
                    buttonPhoto.alpha = offsetValue
                }
            }.also {
                it.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        animator = null
                        // INVISIBLE rather than GONE keeps the bar's space in the layout.
                        visibility = View.INVISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }.run {
                start()
            }
        } else {
            // Clears the field so the state matches a finished hide.
            animator = null
            visibility = View.INVISIBLE
            buttonMic.isClickable = false
            buttonPhoto.isClickable = false
        }
    }

    /**
     * Needs the parent to be a ViewGroup, since the cast throws otherwise; if no btnClose is
     * found, closeLocation stays at 0,0.
     */
    fun computeMicOffsets() {
        val parent = parent as ViewGroup
        val close = parent.findViewById<View>(R.id.btnClose)
        val micLocation = intArrayOf(0, 0)
        val closeLocation = intArrayOf(0, 0)

        buttonMic.getLocationOnScreen(micLocation)
        close?.getLocationOnScreen(closeLocation)

        // A mic x of 0 is taken to mean it is not laid out yet, so the offsets keep their zero
        // values and later calls try again.
        val uninitialized = micLocation[0] == 0
        if (uninitialized) {
            return
        }

        // RTL uses a fixed offset of 8 dp sideways and 16 dp down; LTR moves toward the close
        // button's x and 16 dp up.
        if (isRtl) {
            micOffsets[0] = AndroidUtils.dpToPx(8f)
            micOffsets[1] = AndroidUtils.dpToPx(16f)
        } else {
            // Example: with the mic at x 200, close at x 900 and dpToPx(16f) giving 48, the x
            // offset is 652.
            micOffsets[0] = closeLocation[0] - micLocation[0] - AndroidUtils.dpToPx(16f)
            micOffsets[1] = AndroidUtils.dpToPx(-16f)
        }
    }

    /**
     * Builds a fresh transition on each call, with 200 ms and one shared interpolator for both
     * appearing and disappearing changes.
     */
    fun setupLayoutTransition() {
        val transition = LayoutTransition()
        val interpolator = FastOutSlowInInterpolator()
        transition.setDuration(200)
        transition.setInterpolator(LayoutTransition.APPEARING, interpolator)
        transition.setInterpolator(LayoutTransition.CHANGE_APPEARING, interpolator)
        transition.setInterpolator(LayoutTransition.DISAPPEARING, interpolator)
        transition.setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, interpolator)
        layoutTransition = transition
    }

    /**
     * Callbacks for the bar's buttons; onPhotoLongClick only fires outside video mode.
     */
    interface OnButtonClick {
        fun onPhotoClick()
        fun onPhotoLongClick()
        fun onLightClick()
        fun onMicClick()
    }
}
