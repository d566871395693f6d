/*
 * Full-screen dialog that covers the baby station while the display is idle. In DIM_WILL_START it
 * shows a countdown from CameraAndDisplay's idle wake timer, in DIMMED it lowers the window
 * brightness and shows the dim group, and in NONE it hides both groups. The caller assigns
 * cameraAndDisplay and sets dimState, and updateDimState renders that state once the fragment is
 * resumed. The idle observer is registered between onStart and onStop and refreshes the countdown
 * text on each tick. A tap anywhere resets the idle timer and dismisses, which puts dimState back
 * to NONE.
 */
package com.eldalix.android.babymonitor3g.ui.baby_station

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.dialogs.BaseDialogFragment
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.android.babymonitor3g.utils.TimeUtilities
import com.eldalix.ttm.backend.app.tasks.stations.babystation.CameraAndDisplay
import com.eldalix.ttm.backend.app.tasks.stations.babystation.IdleTimer
import java.io.Serializable
import kotlin.math.roundToLong

class DimScreenFragment : BaseDialogFragment() {
    var dimState: DimState = DimState.NONE

    /**
     * Must be assigned before onViewCreated and onStart touch it, also after the fragment is
     * recreated, since only dimState goes into the saved state.
     */
    lateinit var cameraAndDisplay: CameraAndDisplay

    override fun onViewCreated(fragmentView: View, savedState: Bundle?) {
        super.onViewCreated(fragmentView, savedState)

        dialog?.window?.setNavigationBarColor(ContextCompat.getColor(context!!, R.color.black))

        fragmentView.setOnClickListener {
            cameraAndDisplay.resetIdle()
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(MATCH_PARENT, MATCH_PARENT)

        // Paired with the removal in onStop, so the timer holds the observer only while the dialog
        // is started.
        cameraAndDisplay.idleWakeTimer.observers.addListener(idleObserver)

        val remainingTime = cameraAndDisplay.idleWakeTimer.remainingTime
        remainingTime?.let { idleObserver.onTick(it) }
    }

    override fun onResume() {
        super.onResume()
        updateDimState()
    }

    override fun onStop() {
        super.onStop()
        cameraAndDisplay.idleWakeTimer.observers.removeListener(idleObserver)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dimState = DimState.NONE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("dimState", dimState)
    }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialogStyle)

        savedState?.apply {
            if (containsKey("dimState")) {
                // Restores the value that onSaveInstanceState wrote under the same key.
                dimState = getSerializable("dimState") as DimState
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dim_screen, container, false)
    }

    fun updateDimState() {
        // Before onResume the view and window may not be ready, so a state set early is applied by
        // the updateDimState call in onResume.
        if (!isResumed) return

        when (dimState) {
            DimState.NONE -> {
                requireView().findViewById<Group>(R.id.groupDim).visibility = View.GONE
                requireView().findViewById<Group>(R.id.groupWaiting).visibility = View.GONE
            }
            DimState.DIM_WILL_START -> {
                AndroidUtils.setScreenBrightness(dialog?.window, -1f)
                requireView().findViewById<Group>(R.id.groupDim).visibility = View.GONE
                requireView().findViewById<Group>(R.id.groupWaiting).visibility = View.VISIBLE

                // With no running timer the countdown uses 0 ms. The Double round trip leaves a
                // whole millisecond count as it was, e.g. 5000 stays 5000.
                showDimCountdown((cameraAndDisplay.idleWakeTimer.remainingTime ?: 0L).toDouble().roundToLong())
            }
            DimState.DIMMED -> {
                dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN


                AndroidUtils.setScreenBrightness(dialog?.window, 0.01f)
                requireView().findViewById<Group>(R.id.groupDim).visibility = View.VISIBLE
                requireView().findViewById<Group>(R.id.groupWaiting).visibility = View.GONE
            }
        }
    }

    private val idleObserver = object : IdleTimer.Observer {
        override fun onTick(msLeft: Long) {
            if (!isResumed) return
            // Ticks only change the text during the countdown. In the other states the layout
            // stays as updateDimState left it.
            if (dimState == DimState.DIM_WILL_START) {
                showDimCountdown(msLeft.toDouble().roundToLong())
            }
        }
    }

    private fun showDimCountdown(msLeft: Long) {
        // Adds 200 ms before formatting, e.g. 4800 ms left is formatted as 5000 ms.
        requireView().findViewById<TextView>(R.id.txtTitle)
            .text =
            getString(R.string.bs_screen_will_dim, TimeUtilities.formatPrettyDuration(msLeft + 200, true))
    }

    enum class DimState : Serializable {
        /**
         * Normal state when app is active
         */
        NONE,

        /**
         * Just countdown, no dimmed
         */
        DIM_WILL_START,

        /**
         * Screen is dimmed
         */
        DIMMED
    }

    companion object {

    }
}
