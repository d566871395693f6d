/*
 * Shows a video frame on a TextureView and lets the user pinch-zoom, double-tap zoom, drag and
 * fling it, all by editing one transform Matrix that is reapplied with setTransform after each
 * change. Every touch event goes to both a gesture detector and a scale detector; their listeners
 * call scaleTo and panBy, either directly or through two ValueAnimators that call them on each
 * frame. setFrameAspectRatio must succeed on a laid-out view first, because it sets the content
 * size and minimum scale that scaleTo and panBy clamp against.
 */
package com.eldalix.android.babymonitor3g.ui.views

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.TextureView
import android.view.animation.DecelerateInterpolator
import androidx.core.view.GestureDetectorCompat

class ZoomableTextureView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : TextureView(context, attrs, defStyle) {

    /**
     * Lowest allowed zoom, at which the whole frame fits inside the view; scale is the current
     * zoom relative to the fill size and stays within [minScale, 4].
     */
    private var minScale = 1.0f
    private var scale = 1.0f

    private var matrixValues: FloatArray = FloatArray(9)
    private var frameAspectRatio = 1.0F
    /**
     * Negative means not yet measured; it is computed only on the first successful
     * setFrameAspectRatio and kept afterwards.
     */
    private var viewAspectRatio = -1F

    private var contentWidth: Float = 0.toFloat()
    private var contentHeight: Float = 0.toFloat()

    /**
     * How far the scaled content exceeds the view on each axis, negative when it is smaller; panBy
     * keeps the translation within [-overflow, 0].
     */
    private var overflowX: Float = 0.toFloat()
    private var overflowY: Float = 0.toFloat()

    private val matrix = Matrix()
    private val gestureListener = GestureListener()
    private val scaleListener = ScaleListener()

    private val zoomAnimator: ZoomAnimator = ZoomAnimator()
    private val flingAnimator: FlingAnimator = FlingAnimator()

    private val gestureDetector = GestureDetectorCompat(context, gestureListener)
    private val scaleDetector = ScaleGestureDetector(context, scaleListener)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Both detectors run before the OR, so the scale detector sees every event even when the
        // gesture detector consumes it.
        val detector = gestureDetector.onTouchEvent(event)
        val scaleDetect = scaleDetector.onTouchEvent(event)
        return detector || scaleDetect || super.onTouchEvent(event)
    }

    fun setFrameAspectRatio(frameAspectRatio: Float) {
        if (frameAspectRatio != this.frameAspectRatio) {
            // Before layout nothing is stored, so a later call with the same ratio is not skipped
            // by the check above.
            if (width != 0 && height != 0) {
                this.frameAspectRatio = frameAspectRatio
                if (viewAspectRatio < 0) {
                    viewAspectRatio = width.toFloat() / height
                }
                val min: Float
                // Example: a 1000x500 view (ratio 2) and a 4:3 frame take the else branch, giving
                // content of 1000x750, minScale 1.333/2 ≈ 0.667, and y = 125.
                if (this.frameAspectRatio > viewAspectRatio) {
                    contentWidth = height * this.frameAspectRatio
                    contentHeight = height.toFloat()
                    min = viewAspectRatio / this.frameAspectRatio
                } else {
                    contentWidth = width.toFloat()
                    contentHeight = width / this.frameAspectRatio
                    min = this.frameAspectRatio / viewAspectRatio
                }
                minScale = min
                val x = contentWidth / 2.0f - width / 2.0f
                val y = contentHeight / 2.0f - height / 2.0f
                matrix.reset()
                scale = 1.0f
                // TextureView stretches the frame to the view bounds, so this keepAspect call
                // rescales one axis to undo that; in the example scaleY is 2/1.333 = 1.5, giving a
                // height of 750, and panBy then centers it.
                scaleTo(1.0f, 0f, 0f, true)
                panBy(x, y)
            }
        }
    }

    /**
     * Clamps the new scale, recomputes the overflows, and post-multiplies the matrix by the ratio
     * to the previous scale about the pivot, so successive calls compound.
     */
    private fun scaleTo(newScale: Float, pivotX: Float, pivotY: Float, keepAspect: Boolean = false) {
        val lastScale = scale
        scale = newScale
        if (newScale > 4.0f) {
            scale = 4.0f
        } else if (newScale < minScale) {
            scale = minScale
        }
        overflowX = contentWidth * scale - width
        overflowY = contentHeight * scale - height

        val scaleX: Float
        val scaleY: Float
        val delta = scale / lastScale

        if (keepAspect) {
            if (frameAspectRatio > viewAspectRatio) {
                scaleX = delta * frameAspectRatio / viewAspectRatio
                scaleY = delta
            } else {
                scaleX = delta
                scaleY = delta * viewAspectRatio / frameAspectRatio
            }
        } else {
            scaleX = delta
            scaleY = delta
        }

        if (width > 0 && height > 0) {
            matrix.postScale(scaleX, scaleY, pivotX, pivotY)

            // Zooming out can pull an edge inside the view, so a zero pan re-clamps the
            // translation.
            if (delta < 1.0f) {
                panBy(0f, 0f)
            }
        }
        this.setTransform(matrix)
        this.invalidate()
    }

    /**
     * Moves the content opposite to the distance, clamped so that no edge enters the view: with
     * overflowY 250 and translateY -200, a distanceY of 100 would reach -300 and is cut to -50.
     */
    private fun panBy(distanceX: Float, distanceY: Float) {
        if (scale < minScale) {
            return
        }

        matrix.getValues(matrixValues)

        var scrollX = 0F
        var scrollY = 0F

        var translateX = matrixValues[2]
        var translateY = matrixValues[5]

        scrollY = -distanceY
        if (translateY + scrollY > 0) scrollY = -translateY else if (translateY + scrollY < -overflowY) scrollY = -(overflowY + translateY)

        scrollX = -distanceX
        if (translateX + scrollX > 0) scrollX = -translateX else if (translateX + scrollX < -overflowX) scrollX = -(overflowX + translateX)

        // Below the fill scale, keep the content centered along the letterboxed axis
        if (scale < 1.0f) {
            if (frameAspectRatio > viewAspectRatio) {
                scrollY = -(translateY + overflowY/2)
            } else {
                scrollX = -(translateX + overflowX/2)
            }
        }

        matrix.postTranslate(scrollX, scrollY)

        this.setTransform(matrix)
        this.invalidate()
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Zooms back to fill size about the view center from above 1; otherwise zooms to 4x
            // about the tap point.
            if (scale > 1.0f) {
                zoomAnimator.animateTo(scale, 1.0f, this@ZoomableTextureView.width / 2F, this@ZoomableTextureView.height / 2F)
            } else {
                zoomAnimator.animateTo(scale, 4.0f, e.x, e.y)
            }
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
            val animator = flingAnimator
            if (zoomAnimator.isRunning) {
                zoomAnimator.cancel()
            }
            if (flingAnimator.isRunning) {
                flingAnimator.cancel()
            }
            animator.velocityX = velocityX
            animator.velocityY = velocityY
            animator.start()
            return true
        }

        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            panBy(distanceX, distanceY)
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // Fires only for a confirmed single tap, so a double tap does not also trigger click
            // listeners.
            performClick()
            return true
        }

    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scaleTo(scale * detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    }

    /**
     * Animates the value from 0 to 1 and maps it to startScale + scaleDelta * value, calling
     * scaleTo each frame with a fixed pivot; animateTo cancels both animators first.
     */
    private inner class ZoomAnimator : ValueAnimator() {

        private var startScale = 1F
        private var scaleDelta = 1F

        private var pivotX = 0F
        private var pivotY = 0F

        init {
            setFloatValues(0F, 1F)
            interpolator = DecelerateInterpolator()
            duration = 500
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                scaleTo(startScale + scaleDelta * value, pivotX, pivotY)
            }
        }

        fun animateTo(fromScale: Float, toScale: Float, pivotX: Float, pivotY: Float) {
            if (isRunning) {
                cancel()
            }
            if (flingAnimator.isRunning) {
                flingAnimator.cancel()
            }
            this.startScale = fromScale
            this.scaleDelta = toScale - fromScale
            this.pivotX = pivotX
            this.pivotY = pivotY

            start()
        }
    }

    /**
     * Runs the value from 1 down to 0 and pans by 1% of the velocity times that value each frame,
     * so a 2000 px/s fling first moves about 20 px; the distances are negated so that the content
     * follows the finger.
     */
    private inner class FlingAnimator : ValueAnimator() {
        var velocityX = 0F
        var velocityY = 0F

        init {
            setFloatValues(1F, 0F)
            interpolator = DecelerateInterpolator()
            duration = 500
            addUpdateListener {
                val value = it.animatedValue as Float
                if (scale > minScale) panBy(-velocityX * value * 0.01F, -value * velocityY * 0.01F)
            }
        }
    }

    companion object
}
